/*
 * Drives a small, non-full-screen button panel whose look depends on an article count. The
 * constructor stores the channel, position, count and listeners. open builds the UI through the
 * superclass and then calls refresh, which runs updateWidget before the superclass refresh.
 * updateWidget chooses normal or has-news animations for the button and its pressed state, and
 * shows a numeric counter badge when the count is positive. Clicks reach processAction, which
 * calls the press listener, and close calls the close listener. rootWidgetIDs is filled by
 * createRootWidget and passed to every widget lookup; close clears it.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;

import java.util.Hashtable;

class ArticlesButtonWidgetController extends GUILibWidgetController {
    /**
     * Action codes sit above a base offset. createRootWidget maps layout event names to them and
     * processAction compares against them. Only the click code triggers a callback; the touch code
     * is mapped but ignored.
     */
    final protected static int ACTION_BASE = 0x10000;
    final protected static int ACTION_ARTICLES_BTN_CLICK = ACTION_BASE + 1;
    final protected static int ACTION_ARTICLES_BTN_TOUCH = ACTION_BASE + 2;

    private OnResultListener onPressListener = null;
    private OnResultListener onCloseListener = null;

    /**
     * Not used for drawing; it is only returned by getChannel.
     */
    private int channel;
    /**
     * Any value above zero selects the has-news visuals and the counter badge.
     */
    private int count;
    private Hashtable rootWidgetIDs = null;
    /**
     * Cache filled on the first getBaseWidget call.
     */
    private GUIWidget baseWidget = null;

    public ArticlesButtonWidgetController(GUIController controller, int channel, int x, int y, int anchor, int count, OnResultListener onPressListener, OnResultListener onCloseListener) {
        super(controller);
        this.channel = channel;
        setPosition(x, y, anchor);
        this.count = count;
        this.onPressListener = onPressListener;
        this.onCloseListener = onCloseListener;
    }

    public void open(boolean fast) {
        super.open(fast);
        refresh();
    }

    public void close() {
        super.close();
        // IDs are cleared after the superclass close and before the listener runs.
        rootWidgetIDs = null;
        if (onCloseListener != null) {
            onCloseListener.onResult(null);
        }
    }

    public GUIWidget createRootWidget() {
        Hashtable eventLinks = new Hashtable();
        eventLinks.put("OnArticlesBtnClick", new GUILoader.GUIEventParams(ACTION_ARTICLES_BTN_CLICK));
        eventLinks.put("OnArticlesBtnTouch", new GUILoader.GUIEventParams(ACTION_ARTICLES_BTN_TOUCH));

        GUIController controller = controllerWeakPtr();
        GUIImageManagerHash imageManagerHash = controller.getGUIImageManagerHash();
        GUIFontHash fontHash = controller.getGUIFontHash();

        GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/articlesButtonPanel.wxs") );
        GUIWidget w = loader.parse(eventLinks, fontHash, imageManagerHash);
        // The root ignores clicks and drag. Hit testing goes through the ArticlesButton child
        // instead, in isPointOnWidget and isProcessPointerEvent.
        w.setTransparentForClicks(true);
        w.setTransparentForDrag(true);
        w.setAllowDrag(false);
        rootWidgetIDs = loader.getWidgetIDs();
        return w;
    }

    public void processAction(GUIAction a) {
        int type = a.getType();
        if (type == ACTION_ARTICLES_BTN_CLICK && onPressListener != null) {
            onPressListener.onResult(null);
        }
    }

    public boolean isFullScreen() {
        return false;
    }

    /**
     * Only stores the count. The visuals change on the next refresh.
     */
    public void setArticlesCount(int count) {
        this.count = count;
    }

    public void setListeners(OnResultListener onPressListener, OnResultListener onCloseListener) {
        this.onPressListener = onPressListener;
        this.onCloseListener = onCloseListener;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Worked example: with count 3 and a "news_but_has_news" animation present, the button uses
     * that animation and the pressed look uses "news_but_has_news_pressed". If the has-news
     * animation is missing, both fall back to "news_but" and "news_but_pressed". A missing
     * "news_but" always throws.
     */
    private void updateWidget() {

        GUIWidget baseW = getWidget(getRootWidget(), rootWidgetIDs, BASE_WIDGET_NAME);

        boolean hasNews = count > 0;

        ImageManager im = (ImageManager)controllerWeakPtr().getGUIImageManagerHash().getBy(Config.getGraphicResPath("/img/newsBtn"));
        int aID = im.getAnimationId("news_but");
        if (aID == -1) {
            throw new IllegalStateException();
        }
        int aIDNew = im.getAnimationId("news_but_has_news");
        if (hasNews) {
            if (aIDNew == -1) {
                baseW.setAnimation(8, im, aID);
            } else {
                baseW.setAnimation(8, im, aIDNew);
            }
        } else {
            baseW.setAnimation(8, im, aID);
        }

        int aIDPressed;

        if (hasNews && (aIDNew > -1)) {
            aIDPressed = im.getAnimationId("news_but_has_news_pressed");
        } else {
            aIDPressed = im.getAnimationId("news_but_pressed");
        }

        // The pressed animation is skipped when its ID is -1.
        if (aIDPressed > -1) {
            baseW.setAnimation(8, im, aIDPressed, false, 32, 32);
        }

        baseW.updateAnimations();

        GUIWidget counter = getWidget(getRootWidget(), rootWidgetIDs, BASE_WIDGET_NAME_COUNTER);
        // The counter is hidden first, so it stays hidden when count is 0 or the counter animation
        // is missing.
        counter.setVisible(false);

        if (hasNews) {
            int counterAID = im.getAnimationId("new_messages_counter");
            if (counterAID > -1) {
                // The point is borrowed from a pool and handed back at the end of this block.
                GUIPoint xy = (GUIPoint)GUIPoint.getPool().lock();

                counter.setAnimation(8, im, counterAID);
                counter.updateAnimations();
                counter.setVisible(true);
                // The counter is moved to the minimum point of its animation.
                im.getAnimation(counterAID).getMinPoint(xy);
                int dx = xy.x;
                int dy = xy.y;
                counter.setPosition(new GUIPoint(dx, dy));

                GUIWidget counterText = getWidget(getRootWidget(), rootWidgetIDs, BASE_WIDGET_NAME_COUNTER_TEXT);
                counterText.setText(Integer.toString(count));

                GUIPoint.getPool().free(xy);
            }
        }
    }

    /**
     * Tests the point with the button's own containment check. isProcessPointerEvent instead tests
     * the button's bounding rectangle. Both return their pooled objects before returning.
     */
    public boolean isPointOnWidget(int x, int y) {
        GUIPoint p = (GUIPoint)GUIPoint.getPool().lock();
        p.set(x, y);
        boolean res = getWidget(getRootWidget(), rootWidgetIDs, BASE_WIDGET_NAME).isContainsPoint(p);
        GUIPoint.getPool().free(p);
        return res;
    }

    public boolean isProcessPointerEvent(int x, int y) {
        GUIRect rect = (GUIRect)GUIRect.getPool().lock();
        GUIPoint p = (GUIPoint)GUIPoint.getPool().lock();

        getWidget(getRootWidget(), rootWidgetIDs, BASE_WIDGET_NAME).getBounds(rect);
        p.set(x, y);
        boolean res = rect.contains(p);

        GUIPoint.getPool().free(p);
        GUIRect.getPool().free(rect);
        return res;
    }

    static private final String BASE_WIDGET_NAME = new String("ArticlesButton");
    static private final String BASE_WIDGET_NAME_COUNTER = new String("Counter");
    static private final String BASE_WIDGET_NAME_COUNTER_TEXT = new String("CounterText");

    protected GUIWidget getBaseWidget() {
        if (baseWidget == null) {
            baseWidget = getWidget(getRootWidget(), rootWidgetIDs, BASE_WIDGET_NAME);
        }
        return baseWidget;
    }

    /**
     * updateWidget runs before the superclass refresh, so the refresh already sees the new
     * animations and counter.
     */
    public synchronized void refresh() {
        updateWidget();
        super.refresh();
    }
}
