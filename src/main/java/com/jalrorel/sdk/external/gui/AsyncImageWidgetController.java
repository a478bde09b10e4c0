/*
 * Shows a single asynchronously loaded image in a small positioned panel that reports clicks with
 * their coordinates. open starts the load and tries to apply the image at once. While the image is
 * still pending, update polls it on every frame through processAsyncImage. Once ready, the image
 * is installed either as a still image or, for animation data, through a newly built ImageManager.
 * asyncImage is then set to null, which stops polling. A load error also clears it, and nothing is
 * shown.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.OnResultListener;

import java.util.Hashtable;

class AsyncImageWidgetController extends GUILibWidgetController {
    private final static int ACTION_BASE = 0x10000;
    private final static int ACTION_CLICK = ACTION_BASE + 1;

    /**
     * Null once the image has been applied or has failed, so there is nothing left to poll.
     */
    private AsyncImage asyncImage;

    private OnResultListener onClickListener = null;
    private OnResultListener onCloseListener = null;
    private Hashtable rootWidgetIDs = null;

    public AsyncImageWidgetController(GUIController controller, AsyncImage asyncImage, int x, int y, int anchor, OnResultListener onClickListener, OnResultListener onCloseListener) {
        super(controller);
        this.asyncImage = asyncImage;
        // The position is stored here and applied in open after the image setup.
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        this.onClickListener = onClickListener;
        this.onCloseListener = onCloseListener;
    }

    public synchronized void open(boolean fast) {
        super.open(fast);
        if (asyncImage != null) {
            // The load starts before the first check, so an image that is already ready shows
            // immediately.
            asyncImage.load();
            processAsyncImage();
        }
        setPosition(x, y, anchor);
        refresh();
    }

    public synchronized void close() {
        super.close();
        rootWidgetIDs = null;
        if (onCloseListener != null) {
            onCloseListener.onResult(null);
        }
    }

    protected GUIWidget createRootWidget() {
        Hashtable eventLinks = new Hashtable();
        eventLinks.put("OnAsyncImageClick", new GUILoader.GUIEventParams(ACTION_CLICK));

        GUIController controller = controllerWeakPtr();
        GUIImageManagerHash imageManagerHash = controller.getGUIImageManagerHash();
        GUIFontHash fontHash = controller.getGUIFontHash();

        GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/asyncImagePanel.wxs"));
        GUIWidget w = loader.parse(eventLinks, fontHash, imageManagerHash);
        rootWidgetIDs = loader.getWidgetIDs();
        return w;
    }

    protected void processAction(GUIAction a) {
        int type = a.getType();
        switch (type) {
        case ACTION_CLICK: {
            // notify to listener
            if (onClickListener != null) {
                try {
                    // The listener receives an int array of the click's x and y. Any failure,
                    // including a wrong activation data type, is printed rather than thrown.
                    final GUIWidget.SActivationClick click = (GUIWidget.SActivationClick) a.getActivationData();
                    onClickListener.onResult(new int[] {click.point.x, click.point.y});
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            break;
        }
        }
    }

    public synchronized void update(long dt) {
        if (!scheduleClose) {
            if (asyncImage != null) {
                processAsyncImage();
            }
        }
        super.update(dt);
    }

    private final void processAsyncImage() {
        // Callers check that asyncImage is non-null before calling this.
        if (asyncImage.isReady()) {
            setupAnimation(asyncImage);
            asyncImage = null;
            refresh();
        } else if (asyncImage.isLoadingError()) {
            asyncImage = null;
        }
    }

    final void setupAnimation(AsyncImage im) {
        // Any failure while building or applying the image is printed and swallowed, leaving the
        // widget without it.
        try {
            GUIWidget widget = getWidget(getRootWidget(), rootWidgetIDs, "AsyncImage");
            if (im.isAnimation()) {
                byte[][] animationData = im.getAnimation();
                ImageManager manager = new ImageManager();
                manager.init(animationData[1], animationData[0], null, null);

                widget.setAnimation(8, manager, 0, true);
            } else {
                widget.setAnimation(8, im.getImage());
            }
            widget.updateAnimations();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean isFullScreen() {
        return false;
    }
}
