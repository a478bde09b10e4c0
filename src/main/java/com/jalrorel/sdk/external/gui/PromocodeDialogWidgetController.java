/*
 * Shows a promocode dialog with an optional code box, a description, copy and email buttons,
 * social-network buttons, OK and cancel, and reports clicks to a listener. The constructor stores
 * the labels and buttons and sorts the button list into three social slots by numeric ID.
 * createRootWidget loads the layout and maps its event names to action codes. open then shows only
 * the parts whose data was supplied. processAction turns each action code back into the matching
 * Button for the listener; cancel closes the dialog and passes null.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.Label;

import java.util.Hashtable;

class PromocodeDialogWidgetController extends DialogWidgetController {
    /**
     * The action codes run from 65537 to 65543, between ACTION_BASE and ACTION_LAST.
     * createRootWidget registers the same numbers as literals, so the two places must change
     * together.
     */
    protected static final int ACTION_BASE = 65536;
    protected static final int ACTION_LAST = 65544;
    protected static final int ACTION_OnCancelBtnClick = 65543;
    protected static final int ACTION_OnCopyBtnClick = 65537;
    protected static final int ACTION_OnEmailBtnClick = 65538;
    protected static final int ACTION_OnFacebookBtnClick = 65541;
    protected static final int ACTION_OnOkBtnClick = 65542;
    protected static final int ACTION_OnTwitterBtnClick = 65539;
    protected static final int ACTION_OnVkontakteBtnClick = 65540;
    private Button buttonCancel;
    private Button buttonCopy;
    private Button buttonEnterCode;
    private Button buttonMail;

    private Label promocode;
    private OnResultListener listener;

    private Label text;
    private Button buttonTwitter = null;
    private Button buttonBkontakte = null;
    private Button buttonFacebook = null;

    public PromocodeDialogWidgetController(GUIController controller, int id, Label title, Label text, Label promocode, Button copy, Button ok, Button cancel, Button mail, Button[] buttonlist, OnResultListener listener) {
        // The OK and cancel texts go to the base dialog, or null when the button is absent. The
        // last base argument is 1 when cancel has text and -1 otherwise.
        super(controller, id, title, null, ok == null ? null : ok.text, null, cancel == null ? null : cancel.text, null, (cancel == null || cancel.text == null) ? -1 : 1);
        this.promocode = promocode;
        this.text = text;
        this.buttonCopy = copy;
        this.buttonEnterCode = ok;
        this.buttonCancel = cancel;
        this.buttonMail = mail;
        this.listener = listener;
        if (buttonlist != null) {
            for (int i = 0; i < buttonlist.length; i++) {
                if (buttonlist[i] != null) {
                    // IDs that cannot be parsed fall back to -999. ID 0 fills buttonBkontakte, 1
                    // fills buttonFacebook and 2 fills buttonTwitter. Any other ID is ignored, and
                    // a later button with a repeated ID replaces the earlier one.
                    switch (Utils.str2int(buttonlist[i].ID, -999)) {
                        case 0:
                            this.buttonBkontakte = buttonlist[i];
                            continue;
                        case 1:
                            this.buttonFacebook = buttonlist[i];
                            continue;
                        case 2:
                            this.buttonTwitter = buttonlist[i];
                            continue;
                    }
                }
            }
        }
    }

    @Override
    public void open(boolean bForceOpen) {
        super.open(bForceOpen);
        GUIWidget rw = getRootWidget();
        getWidget(rw, getRootWidgetIds(), "scrollerPanel").setVisible(true);
        // All visibility changes happen before the relayout and refresh, so the layout measures
        // only the parts that are shown.
        constructContent();
        rw.relayoutChildren();
        refresh();
    }

    @Override
    protected void setupSize() {
        // On screens whose longer side is at most 500, the dialog fills the screen. Scrolling is
        // then enabled only if the laid-out content needs it. For example, 480x320 takes this
        // path, while 800x480 uses the base sizing.
        if (Math.max(GUIController.screenWidth, GUIController.screenHeight) <= 500) {
            GUIWidget rw = getRootWidget();
            rw.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
            rw.refresh();
            rw.relayoutChildren();
            GUIEngine.getGUIEngine().process();
            enableScrolling(needScrolling());
            this.fullscreen = true;
            return;
        }
        super.setupSize();
    }

    private final void constructContent() {
        boolean copyVisible;
        boolean descriptionVisible;
        boolean emailVisible;
        boolean twitterVisible;
        boolean vkVisible;
        boolean okVisible;
        boolean cancelVisible;
        boolean facebookVisible = true;
        GUIWidget rw = getRootWidget();
        // The code box is shown only when a promocode label with non-null text exists. Otherwise
        // its text is cleared and the box is hidden.
        boolean enable = this.promocode != null && this.promocode.text != null;
        getWidget(rw, this.rootWidgetIDs, "inputBoxText").setText(enable ? this.promocode.text : "");
        getWidget(rw, this.rootWidgetIDs, "inputBox").setVisible(enable);
        if (this.buttonCopy != null) {
            copyVisible = true;
        } else {
            copyVisible = false;
        }
        // Visibility depends only on the button being present, so a present button with null text
        // passes that null text through.
        getWidget(rw, this.rootWidgetIDs, "copyBtnText").setText(copyVisible ? this.buttonCopy.text : "");
        getWidget(rw, this.rootWidgetIDs, "copyBtn").setVisible(copyVisible);
        if (this.text == null || this.text.text == null) {
            descriptionVisible = false;
        } else {
            descriptionVisible = true;
        }
        // The hidden description gets null text, whereas the other hidden parts get an empty
        // string.
        getWidget(rw, this.rootWidgetIDs, "descriptionText").setText(descriptionVisible ? this.text.text : null);
        getWidget(rw, this.rootWidgetIDs, "descriptionSizer").setVisible(descriptionVisible);
        if (this.buttonMail != null) {
            emailVisible = true;
        } else {
            emailVisible = false;
        }
        // The email and social buttons only have their visibility toggled here; their labels are
        // not changed.
        getWidget(rw, this.rootWidgetIDs, "emailBtn").setVisible(emailVisible);
        if (this.buttonTwitter != null) {
            twitterVisible = true;
        } else {
            twitterVisible = false;
        }
        getWidget(rw, this.rootWidgetIDs, "twitterBtn").setVisible(twitterVisible);
        if (this.buttonBkontakte != null) {
            vkVisible = true;
        } else {
            vkVisible = false;
        }
        getWidget(rw, this.rootWidgetIDs, "vkBtn").setVisible(vkVisible);
        if (this.buttonFacebook == null) {
            facebookVisible = false;
        }
        getWidget(rw, this.rootWidgetIDs, "facebookBtn").setVisible(facebookVisible);
        if (this.buttonEnterCode != null) {
            okVisible = true;
        } else {
            okVisible = false;
        }
        getWidget(rw, this.rootWidgetIDs, "okBtnText").setText(okVisible ? this.buttonEnterCode.text : "");
        getWidget(rw, this.rootWidgetIDs, "okBtn").setVisible(okVisible);
        if (this.buttonCancel != null) {
            cancelVisible = true;
        } else {
            cancelVisible = false;
        }
        getWidget(rw, this.rootWidgetIDs, "cancelBtnTxt").setText(cancelVisible ? this.buttonCancel.text : "");
        getWidget(rw, this.rootWidgetIDs, "cancelBtn").setVisible(cancelVisible);
        // The root is laid out once more after every visibility change.
        rw.relayoutChildren(true, true);
    }

    @Override
    public GUIWidget createRootWidget() {
        // Maps each event name from the layout file to its action code, so processAction receives
        // these numbers as action types.
        Hashtable hEventDescArr = new Hashtable();
        hEventDescArr.put("OnCopyBtnClick", new GUILoader.GUIEventParams(65537));
        hEventDescArr.put("OnEmailBtnClick", new GUILoader.GUIEventParams(65538));
        hEventDescArr.put("OnTwitterBtnClick", new GUILoader.GUIEventParams(65539));
        hEventDescArr.put("OnVkontakteBtnClick", new GUILoader.GUIEventParams(65540));
        hEventDescArr.put("OnFacebookBtnClick", new GUILoader.GUIEventParams(65541));
        hEventDescArr.put("OnOkBtnClick", new GUILoader.GUIEventParams(65542));
        hEventDescArr.put("OnCancelBtnClick", new GUILoader.GUIEventParams(65543));
        GUIController gc = controllerWeakPtr();
        GUIImageManagerHash igm = gc.getGUIImageManagerHash();
        GUIFontHash gfh = gc.getGUIFontHash();
        GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/promocodePanel.wxs"));
        GUIWidget rootWidget = loader.parse(hEventDescArr, gfh, igm);
        // The ID table comes from the same loader right after parsing. Every getWidget lookup in
        // constructContent relies on it.
        this.rootWidgetIDs = loader.getWidgetIDs();
        return rootWidget;
    }

    @Override
    public void setupRootWidgetBounds() {
        GUIWidget rw = getRootWidget();
        rw.setPosition(new GUIPoint(0, 0));
        rw.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
    }

    @Override
    public void processAction(GUIAction action) {
        Button button;
        // Each click is mapped to the Button object for that action. Cancel closes the dialog
        // first and reports null. Any unknown action returns without notifying the listener.
        switch (action.getType()) {
            case ACTION_OnCopyBtnClick /* 65537 */:
                button = this.buttonCopy;
                break;
            case ACTION_OnEmailBtnClick /* 65538 */:
                button = this.buttonMail;
                break;
            case ACTION_OnTwitterBtnClick /* 65539 */:
                button = this.buttonTwitter;
                break;
            case ACTION_OnVkontakteBtnClick /* 65540 */:
                button = this.buttonBkontakte;
                break;
            case ACTION_OnFacebookBtnClick /* 65541 */:
                button = this.buttonFacebook;
                break;
            case ACTION_OnOkBtnClick /* 65542 */:
                button = this.buttonEnterCode;
                break;
            case ACTION_OnCancelBtnClick /* 65543 */:
                button = null;
                close();
                break;
            default:
                return;
        }
        if (this.listener != null) {
            this.listener.onResult(button);
        }
    }
}
