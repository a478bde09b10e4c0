/*
 * Implements the host-facing GUI interface by keeping an ordered stack of widget controllers,
 * buffering host pointer and key input, and driving frame updates and drawing through the shared
 * GUIEngine. The host's input callbacks only decide whether the GUI claims an event and queue it.
 * onUpdate later drains both queues into the engine, runs an engine processing pass, and updates
 * widgets from the top of the stack down. Each show method builds a widget controller, pushes it
 * with addWidget and returns it as the window handle. onDisplayResize is the only path that sets
 * the screen size and loads fonts, image managers and layouts.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Article;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.GUI;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.RenderContext;
import com.jalrorel.sdk.gui.TextInput;
import com.jalrorel.sdk.gui.WindowController;

import java.util.Vector;

public class GUIController implements GUI {
    /**
     * Static, so the timing is shared by every instance; dt is the clamped frame delta handed to
     * each widget's update.
     */
    private static long now, lastTime, dt;
    /**
     * Package-visible screen size, written on every resize through init.
     */
    static int screenWidth, screenHeight;
    /**
     * Stack order: index 0 is the bottom and the last element is the top. Touch hit-testing and
     * updates walk it from the end.
     */
    private final Vector widgets = new Vector();
    /**
     * Pre-incremented for each dialog, so the first dialog gets id 1.
     */
    private int dialogId = 0;
    private final GUIImageManagerHash guiImageManagerHash = new GUIImageManagerHash();
    private final GUIFontHash guiFontHash = new GUIFontHash();
    private final PointerEventQueue pointerEventQueue = new PointerEventQueue();
    private final KeyEventQueue keyEventQueue = new KeyEventQueue();
    /**
     * True while the current pointer gesture began on a widget. Move and release events report
     * this value back to the host.
     */
    private boolean hostPointer = false;
    private final GUIEngine engine;


    public boolean isAppOnBackground() {
        return engine.isAppOnBackground();
    }

    public void setAppOnBackground(boolean flag) {
        engine.setAppOnBackground(flag);
    }

    public boolean isUseGraphics() {
        return true;
    }

    /**
     * True if any widget in the stack is full screen, whatever its position.
     */
    public boolean isFullScreen() {
        int n = widgets.size();
        for (int i = 0; i < n; i++) {
            WidgetController wc = (WidgetController) widgets.elementAt(i);
            if (wc.isFullScreen()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The GUI counts as active while any widget is open or while the app is flagged as being in
     * the background.
     */
    public boolean isActive() {
        return widgets.size() > 0 || isAppOnBackground();
    }

    /**
     * Only binds the shared engine; nothing is sized or loaded until onDisplayResize calls init.
     */
    public GUIController() {
        this.engine = GUIEngine.getGUIEngine();
    }

    GUIFontHash getGUIFontHash() {
        return guiFontHash;
    }

    GUIImageManagerHash getGUIImageManagerHash() {
        return guiImageManagerHash;
    }

    ImageManager getGUIImageManager() {
        return (ImageManager) getGUIImageManagerHash().getBy(Config.getGraphicResPath("/img/guiAnims"));
    }

    PointerEventQueue getTouchEventQueue() {
        return pointerEventQueue;
    }

    final Vector getWidgets() {
        return widgets;
    }

    /**
     * The widget is opened before it is stored, and addToEnd picks the top (end) or the bottom
     * (index 0) of the stack. Both input queues are cleared so events queued earlier are not
     * delivered after the stack changes. One engine pass then runs at once instead of waiting for
     * the next onUpdate.
     */
    private synchronized void addWidget(WidgetController wc, boolean addToEnd) {
        wc.open(addToEnd);
        if (addToEnd) {
            widgets.addElement(wc);
        } else {
            widgets.insertElementAt(wc, 0);
        }

        pointerEventQueue.clearQueue();
        keyEventQueue.clearQueue();
        GUIEngine.getGUIEngine().process();
    }

    /**
     * Returns the last element, which is the top widget, or null on an empty stack. It holds both
     * this object's lock and the vector's lock.
     */
    private synchronized WidgetController getTopWidgetController() {
        synchronized (widgets) {
            if (widgets.size() > 0) {
                return (WidgetController) widgets.lastElement();
            }

            return null;
        }
    }

    /**
     * Clears both input queues for the same reason as addWidget.
     */
    synchronized void removeWidget(WidgetController widgetController) {
        widgets.removeElement(widgetController);

        pointerEventQueue.clearQueue();
        keyEventQueue.clearQueue();
    }

    /**
     * The loaders' return values are discarded; each call is made only for its effect inside
     * GUILoader.
     */
    private void loadGuiXmls() {
        // preload some
        GUILoader.getLoader(Config.getGUIResPath("/gui/articlesButtonPanel.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/dialogPanel.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/inputBoxItem.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/listElement.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/listWidget.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/loginPanel.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/logoutPanel.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/passwordRecoveryPanel.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/selectBoxItem.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/waitPanel.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/asyncImagePanel.wxs"));
        GUILoader.getLoader(Config.getGUIResPath("/gui/promocodePanel.wxs"));
    }

    /**
     * Builds and registers one ImageFont per listed path. Any failure is printed and rethrown as a
     * RuntimeException, which aborts init.
     */
    private void initFontHash() {
        try {
            final Vector ia = new Vector();
            ia.addElement(new String(Config.getGraphicResPath("/img/DroidSans")));
            ia.addElement(new String(Config.getGraphicResPath("/img/YCMain")));
            ia.addElement(new String(Config.getGraphicResPath("/img/YCHeadlineRed")));
            ia.addElement(new String(Config.getGraphicResPath("/img/YCHeadlineRed_Bold")));
            ia.addElement(new String(Config.getGraphicResPath("/img/YCLogoCounter")));

            for (int i = 0; i < ia.size(); ++i) {
                final String p = (String)ia.elementAt(i);
                final ImageFont f = new ImageFont();
                f.init(p);
                guiFontHash.add(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("f err: " + e);
        }
    }

    /**
     * Same pattern as initFontHash, for the two image managers.
     */
    private void initImageManagerHash() {
        try {
            final Vector ia = new Vector();
            ia.addElement(Config.getGraphicResPath("/img/guiAnims"));
            ia.addElement(Config.getGraphicResPath("/img/newsBtn"));

            for (int i = 0; i < ia.size(); ++i) {
                final String p = (String) ia.elementAt(i);
                final ImageManager m = new ImageManager();
                m.init(p);
                guiImageManagerHash.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("im err: " + e);
        }
    }

    /**
     * Order matters: the size goes to Config and the engine before GUILoader.init, fonts, image
     * managers and layouts are loaded. The default font is looked up in the freshly filled font
     * hash afterwards. Any exception is wrapped and rethrown.
     */
    private final void init(int width, int height) {
        try {
            screenWidth = width;
            screenHeight = height;

            Config.setConfig(width, height);
            engine.init(width, height);

            GUILoader.init();
            initFontHash();
            initImageManagerHash();
            loadGuiXmls();

            ImageFont defFont = (ImageFont)getGUIFontHash().getBy(Config.getGraphicResPath("/img/YCMain"));
            engine.setFont(defFont);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("GUI init err: " + e);
        }
    }

    /**
     * While the app is in the background, every point is claimed. Otherwise the scan runs from the
     * top down, and a full-screen or modal widget claims any point, even one outside its bounds.
     */
    private synchronized boolean isPointOnWidget(int x, int y) {
        if (engine.isAppOnBackground()) {
            return true;
        }

        final int n = widgets.size();
        for (int i = n - 1; i >= 0; --i) {
            final WidgetController wc = (WidgetController)widgets.elementAt(i);
            if (wc.isFullScreen() || wc.isModal() || wc.isPointOnWidget(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The top widget gets the first chance to take the key. If it does not, the key is queued for
     * the engine and claimed only while modal widgets exist or the app is in the background.
     * Otherwise false is returned so the host can handle it.
     */
    public boolean onKeyEvent(int key, int action) {
        WidgetController wc = getTopWidgetController();
        if (null != wc && wc.isProcessKeyEvent(key, action)) {
            return true;
        }

        if(engine.getModalWidgetsCount() > 0 || engine.isAppOnBackground()) {
            keyEventQueue.addEvent(key, action, System.currentTimeMillis());
            return true;
        }

        return false;
    }

    // returns true while the pointer gesture belongs to a widget
    public boolean onPointerEvent(int type, int x, int y) {
        // For moves, ret keeps the ownership decided at touch-down. A release clears hostPointer
        // but still returns the old value. Example: a touch on a widget returns true, a move
        // returns true, the release returns true, and a later move returns false. Every event is
        // queued, whether it is claimed or not.
        boolean ret = hostPointer;
        if (type == 0) { // ACTION_TOUCH
            if (isPointOnWidget(x, y)) {
                hostPointer = true;
                ret = true;
            } else {
                hostPointer = false;
                ret = false;
            }
        } else if (type == 1) { // ACTION_UNTOUCH
            hostPointer = false;
        }

        pointerEventQueue.addEvent(type, x, y, System.currentTimeMillis());

        return ret;
    }

    /**
     * A resize reruns the full init, then drops pending pointer events. The key queue is left
     * untouched.
     */
    public void onDisplayResize(int w, int h) {
        init(w, h);
        pointerEventQueue.clearQueue();
    }

    /**
     * Math.abs covers a clock that steps backwards, and the cap keeps long pauses from producing
     * large steps. Example: 250 ms since the last frame gives dt 100. The first call, with
     * lastTime at 0, is also capped at 100.
     */
    public synchronized void onUpdate() {
        now = System.currentTimeMillis();
        dt = Math.abs(now - lastTime);
        dt = Math.min(dt, 100);
        lastTime = now;

        // Queued input reaches the engine before its processing pass and before widgets update.
        processTouch();
        processKeys();

        engine.process();

        // newWidgets is the same vector, not a copy. Updating stops after the first full-screen
        // widget from the top. Example: with the stack [A, B full screen, C], C and B update but A
        // does not.
        Vector newWidgets = widgets;
        int n = newWidgets.size();
        for (int i = n - 1; i >= 0; i--) {
            WidgetController wc = (WidgetController) newWidgets.elementAt(i);
            wc.update(dt);
            if (wc.isFullScreen()) {
                break;
            }
        }
    }

    public void onDraw(RenderContext rc) {
        engine.draw(rc);
    }


    /**
     * Gets the next dialog id and goes on top of the stack.
     */
    public WindowController showPromocodeDialog(Label title, Label info, Label placeholder, Button manualInput, Button ok, Button cancel, Button scan, Button[] callToActions, OnResultListener listener) {
        PromocodeDialogWidgetController pdwc = new PromocodeDialogWidgetController(this, ++dialogId, title, info, placeholder, manualInput, ok, cancel, scan, callToActions, listener);
        addWidget(pdwc, true);
        return pdwc;
    }

    public WindowController showArticles(int articlesId, Article[] articles, OnResultListener listener) {
        // Nothing is shown and null is returned for a null or empty article array. Article widgets
        // take no dialog id.
        if (articles != null && articles.length != 0) {
            ArticlesWidgetController awc = new ArticlesWidgetController(this, articles, listener);
            addWidget(awc, true);
            return awc;
        }
        return null;
    }

    public WindowController showArticlesButton(int count, int latest, int articlesId, int bgColor, int newsDot, OnResultListener buttonClickListener, OnResultListener waitScreenListener) {
        ArticlesButtonWidgetController abwc = new ArticlesButtonWidgetController(this, count, latest, articlesId, bgColor, newsDot, buttonClickListener, waitScreenListener);
        // Inserted at the bottom of the stack, so it sits under other widgets and is hit-tested
        // last.
        addWidget(abwc, false);
        return abwc;
    }

    public WindowController showAnimation(AsyncImage asyncImage, int loops, int scale, int centering, boolean type, OnResultListener buttonClickListener, OnResultListener cancelListener) {
        AsyncImageWidgetController aiwc = new AsyncImageWidgetController(this, asyncImage, loops, scale, centering, buttonClickListener, cancelListener);
        // The type flag chooses the placement: true puts the widget on top, false at the bottom.
        addWidget(aiwc, type);
        return aiwc;
    }

    public WindowController showInputBox(Label title, Label caption, TextInput[] data, Button ok, Button cancel, OnResultListener listener) {
        // Only the button texts are passed on; a missing button gives null text.
        String okText = ok == null ? null : ok.text;
        String cancelText = cancel == null ? null : cancel.text;
        InputBoxWidgetController ibwc = new InputBoxWidgetController(this, ++dialogId, title, caption, data, okText, cancelText, listener, null);
        addWidget(ibwc, true);
        return ibwc;
    }

    public WindowController showMessageBox(Label title, Label text, Button[] buttons, OnResultListener listener) {
        return showMessageBox(title, text, buttons, -1, listener);
    }

    /**
     * Up to two buttons produce a message box that uses the first button's text as yes and the
     * second's as no. Three or more produce a select box with the whole array. Example: one button
     * gives yes set and no null, and a null array gives a message box with both texts null. The
     * selectedButton value passes through unchanged; the shorter overload sends -1.
     */
    public WindowController showMessageBox(Label title, Label text, Button[] buttons, int selectedButton, OnResultListener listener) {
        String yes = null;
        if (buttons != null && buttons.length >= 1) {
            Button b = buttons[0];
            if (b != null) {
                yes = b.text;
            }
        }

        String no = null;
        if (buttons != null && buttons.length >= 2) {
            Button b = buttons[1];
            if (b != null) {
                no = b.text;
            }
        }

        DialogWidgetController dwc;
        if (buttons != null && buttons.length > 2) {
            dwc = new SelectBoxWidgetController(this, ++dialogId, title, text, buttons, true, null, null, listener, null, selectedButton);
            addWidget(dwc, true);
        } else {
            dwc = new MessageBoxWidgetController(this, ++dialogId, title, text, yes, no, null, listener, null, selectedButton);
            addWidget(dwc, true);
        }

        return dwc;
    }

    /**
     * No widget is created; null is always returned.
     */
    public WindowController showProfileManager(OnResultListener listener) {
        return null;
    }

    public WindowController showSelectBox(Label title, Label text, Button[] items, boolean allOrNone, Button okButton, Button cancelButton, OnResultListener listener) {
        String okText = okButton == null ? null : okButton.text;
        String cancelText = cancelButton == null ? null : cancelButton.text;
        SelectBoxWidgetController sbwc = new SelectBoxWidgetController(this, ++dialogId, title, text, items, allOrNone, okText, cancelText, listener, null, -1);
        addWidget(sbwc, true);
        return sbwc;
    }

    public WindowController showWaitScreen(final Label caption, OnResultListener cancelListener) {
        // Closes the first wait dialog found and stops scanning, then pushes a new one on top.
        synchronized (widgets) {
            for (int i = 0; i < widgets.size(); ++i) {
                WidgetController wc = (WidgetController) widgets.elementAt(i);
                if (wc instanceof WaitDialogController) {
                    wc.close();
                    break;
                }
            }
        }
        WaitDialogController w = new WaitDialogController(this, caption, null);
        addWidget(w, true);
        return w;
    }

    /**
     * Scratch state reused across calls to processTouch.
     */
    private PointerEventQueue.PointerEvent processTouch_tmp = null;
    private int processTouch_tmp_int = 0;
    /**
     * Takes at most 20 pointer events per frame, because the post-increment lets the counter
     * values 0 to 19 through. Any excess stays queued for later frames.
     */
    private final void processTouch() {
        processTouch_tmp_int = 0;
        while (processTouch_tmp_int++ < 20) {
            processTouch_tmp = pointerEventQueue.getEvent();
            if (processTouch_tmp == null) {
                break;
            }
            engine.onPointerEvent(processTouch_tmp);
        }
    }

    private KeyEventQueue.KeyEvent processKeys_tmp = null;
    /**
     * Unlike touch, the key queue is drained completely on every frame.
     */
    private final void processKeys() {
        while(true) {
            processKeys_tmp = keyEventQueue.getEvent();
            if (processKeys_tmp == null) {
                break;
            }
            engine.onKeyEvent(processKeys_tmp);
        }
    }

}
