/*
 * Base MIDlet that registers itself with HCLib when constructed and turns device key codes into
 * the action numbers listed at getKeyAction.
 */
package com.jalrorel.sdk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class HCMIDlet extends MIDlet {
    public HCMIDlet() {
        super();
        // Called from the constructor, so a subclass override of setMe runs before that subclass's
        // own fields are initialized.
        setMe();
    }

    protected void setMe() {
        HCLib.setMidlet(this);
    }

    protected abstract void forceRedraw();

    // Maps a key code to an action: 0 up, 1 down, 2 left, 3 right, 4 fire,
    // 5 left soft key, 6 right soft key, 7 back, 2013265919 none.
    protected int getKeyAction(int keyCode) {
        // Soft keys are checked first, then the digit keys 2, 8, 4, 6 and 5 by character code,
        // then the back key; only other codes fall through to the current Canvas's game action.
        if (keyCode == HCLib.iLSKCode) {
            return 5;
        } else if (keyCode == HCLib.iRSKCode) {
            return 6;
        }

        if (keyCode == '2') {
            return 0;
        }
        if (keyCode == '8') {
            return 1;
        }
        if (keyCode == '4') {
            return 2;
        }
        if (keyCode == '6') {
            return 3;
        }
        if (keyCode == '5') {
            return 4;
        }
        if (keyCode == Platform.getBackKeyCode()) {
            return 7;
        }

        int mInp = 0;
        try {
            // Any failure here, such as the current screen not being a Canvas, yields the none
            // value.
            mInp = ((Canvas) Display.getDisplay(this).getCurrent()).getGameAction(keyCode);
        } catch (Exception e) {
            return 2013265919;
        }

        if (mInp == Canvas.FIRE) {
            return 4;
        }
        if (mInp == Canvas.UP) {
            return 0;
        }
        if (mInp == Canvas.DOWN) {
            return 1;
        }
        if (mInp == Canvas.LEFT) {
            return 2;
        }
        if (mInp == Canvas.RIGHT) {
            return 3;
        }

        return 2013265919;
    }
}
