/*
 * Animates an article widget's full-text container between zero height and its expanded height by
 * changing its minimum height over time. While expanding, it also scrolls the surrounding list so
 * the growing text stays visible. init must run first, because setCurrentHeight uses the text
 * container it finds. expand and collapse set the state and start the timer at the point that
 * matches the current height. Each update(ticks) then steps the height until animationComplete
 * snaps it to the final value and notifies the observer. A static index records which animator of
 * the controller started most recently, and only that one scrolls.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;

import java.util.Vector;

class ArticleWidgetAnimator {

    /**
     * NONE holds until the first expand or collapse. EXPAND and COLLAPSE are in progress. EXPANDED
     * and COLLAPSED are final, and update ignores them.
     */
    public static final int ANIM_STATE_NONE = 0;
    public static final int ANIM_STATE_EXPAND = 1;
    public static final int ANIM_STATE_EXPANDED = 2;
    public static final int ANIM_STATE_COLLAPSE = 3;
    public static final int ANIM_STATE_COLLAPSED = 4;

    /**
     * Static, so it is shared by every instance. It holds a position in the controller's
     * widgetAnimators list.
     */
    private static int lastActiveAnimatorIndex;
    private boolean inited;
    private ArticlesWidgetController widgetControllerWeakPtr = null;
    private GUILayout articlesContainerWeakPtr = null;
    private GUIWidget textContainerWeakPtr = null;
    private final GUISize size;
    private final GUIPoint position;
    /**
     * Reusable scratch points for updateScrollArea, so no points are allocated on each update.
     */
    private final GUIPoint p;
    private final GUIPoint zero_point;
    private int widgetIndex;
    private int state;
    private long timerMax;
    private long timer;
    private int oldHeight;
    private int newHeight;
    private int currentHeight;
    private int collapsedHeight;
    private int expandedHeight;
    private int containerBottom;
    private int containerTop;
    private boolean needUpdateScrollArea;
    private OnResultListener expandCompleteObserver = null;
    private OnResultListener collapseCompleteObserver = null;

    public ArticleWidgetAnimator(ArticlesWidgetController widgetContollerPtr,
            int widgetIndex) {
        size = new GUISize();
        position = new GUIPoint();
        p = new GUIPoint();
        zero_point = new GUIPoint();

        this.widgetIndex = widgetIndex;
        widgetControllerWeakPtr = widgetContollerPtr;
        articlesContainerWeakPtr = widgetControllerWeakPtr.articlesContainer;
        state = ANIM_STATE_NONE;
        // collapsedHeight is never changed after this, so collapsing always ends at height 0.
        timerMax = timer = newHeight = currentHeight = collapsedHeight =
                expandedHeight = containerBottom = containerTop = 0;
        inited = false;
        needUpdateScrollArea = false;
    }

    @SuppressWarnings("unchecked")
	void init() {
        // Runs once. Example: a text panel of height 200 and a visible goto button of height 40
        // give an expanded height of 200 + 40 + 10 = 250. The container then starts collapsed at
        // height 0.
        if (!inited) {
            ArticlesWidgetController articlesWidgetController = widgetControllerWeakPtr;
            GUIWidget articleWidget =
                    (GUIWidget) articlesWidgetController.articleWidgets
                    .elementAt(widgetIndex);

            textContainerWeakPtr =
                    articlesWidgetController.getWidget(
                    articleWidget,
                    articlesWidgetController.articleWidgetIDs,
                    "fullTextContainer");

            GUIWidget textPanel =
                    articlesWidgetController
                    .getWidget(articleWidget,
                    articlesWidgetController.articleWidgetIDs,
                    "textPanel");

            GUIWidget gotoBtn =
                    articlesWidgetController
                    .getWidget(articleWidget,
                    articlesWidgetController.articleWidgetIDs,
                    "gotoBtn");

            GUISize textPanelSize = new GUISize();
            textPanel.getSize(textPanelSize);
            GUISize gotoBtnSize = new GUISize();
            gotoBtn.getSize(gotoBtnSize);
            expandedHeight = textPanelSize.height;
            if (gotoBtn.getVisible()) {
                expandedHeight += gotoBtnSize.height;
            }
            // bottom extra space
            expandedHeight += gotoBtnSize.height >> 2;
            // init current height
            setCurrentHeight(0);

            GUIWidget scrollerPane =
                    articlesWidgetController.getWidget(
                    articlesWidgetController.getRootWidget(),
                    articlesWidgetController.rootWidgetIDs,
                    "scrollerPane");

            GUIPoint topPoint = new GUIPoint();
            // The scroller pane's screen top and bottom are captured only here, during init.
            scrollerPane.windowToScreen(new GUIPoint(0, 0), topPoint);
            containerTop = topPoint.y;

            GUIPoint bottomPoint = new GUIPoint();
            GUISize scrollerPaneSize = new GUISize();
            scrollerPane.getSize(scrollerPaneSize);
            scrollerPane.windowToScreen(new GUIPoint(0,
                    scrollerPaneSize.height), bottomPoint);
            containerBottom = bottomPoint.y;
            inited = true;
        }
    }

    /**
     * Ignored while already expanding or expanded. The timer starts at the current height's share
     * of the full time: with timerMax 300, a current height of 125 and an expanded height of 250,
     * it starts at 150, so reversing a half-finished collapse continues from the same height.
     */
    void expand(int timerMax, OnResultListener expandCompleteObserver) {
        if (state == ANIM_STATE_EXPAND || state == ANIM_STATE_EXPANDED) {
            return;
        }
        this.expandCompleteObserver = expandCompleteObserver;
        state = ANIM_STATE_EXPAND;
        this.timerMax = timerMax;
        oldHeight = collapsedHeight;
        newHeight = expandedHeight;
        timer =
                (int) (((float) timerMax * currentHeight) / (float) newHeight);
        // Reapplies the same height only to raise needUpdateScrollArea, so the next update
        // scrolls.
        setCurrentHeight(currentHeight);
        setupLastActiveAnimatorIndex();
    }

    /**
     * The mirror of expand: with timerMax 300, a current height of 250 gives timer 0 and 125 gives
     * 150. It does not set the height, so no scroll is requested here.
     */
    void collapse(int timerMax, OnResultListener collapseCompleteObserver) {
        if (state == ANIM_STATE_COLLAPSE || state == ANIM_STATE_COLLAPSED) {
            return;
        }
        this.collapseCompleteObserver = collapseCompleteObserver;
        state = ANIM_STATE_COLLAPSE;
        this.timerMax = timerMax;
        timer = (int) (timerMax
                * (1 - ((float) currentHeight / (float) expandedHeight)));
        oldHeight = expandedHeight;
        newHeight = collapsedHeight;
        setupLastActiveAnimatorIndex();
    }

    /**
     * Any pending scroll runs first, using the height set by the previous call. Each step uses the
     * timer before it is advanced. For expand, timer 150 of 300 gives 0.5 × (250 − 0) = 125. For
     * collapse, it gives (1 − 0.5) × 250 = 125. Once the timer reaches timerMax, the next call
     * completes the animation.
     */
    void update(long ticks) {
        // process update scroll area
        if (needUpdateScrollArea) {
            updateScrollArea();
            needUpdateScrollArea = false;
        }
        if (state == ANIM_STATE_NONE || state == ANIM_STATE_EXPANDED
                || state == ANIM_STATE_COLLAPSED) {
            return;
        }
        if (timer < timerMax) {
            // do for timer
            int newCurrentHeight;
            switch (state) {
                case ANIM_STATE_EXPAND:
                    newCurrentHeight = (int) (((double) timer / timerMax) * (newHeight
                            - oldHeight));
                    break;
                case ANIM_STATE_COLLAPSE:
                    newCurrentHeight = (int) ((1.0 - ((double) timer / timerMax)) * (oldHeight
                            - newHeight));
                    break;
                default:
                    throw new IllegalStateException();
            }
            setCurrentHeight(newCurrentHeight);
            // The timer can pass timerMax. The completion step then snaps the height to its exact
            // target.
            timer += ticks;
        } else {
            // we have animation complete
            animationComplete();
        }
    }

    /**
     * Calls the observer given to expand or collapse, so a null observer throws here. Resetting
     * the timer leaves the next animation to set its own start point.
     */
    void animationComplete() {
        // we have animation complete
        switch (state) {
            case ANIM_STATE_EXPAND:
                state = ANIM_STATE_EXPANDED;
                // snap to the final height
                setCurrentHeight(expandedHeight);
                // invoke complete callback
                expandCompleteObserver.onResult(new Integer(getWidgetIndex()));
                break;
            case ANIM_STATE_COLLAPSE:
                state = ANIM_STATE_COLLAPSED;
                // snap to the final height
                setCurrentHeight(collapsedHeight);
                // invoke complete callback
                collapseCompleteObserver.onResult(new Integer(getWidgetIndex()));
                break;
            default:
                throw new IllegalStateException();
        }
        timer = 0;
    }

    /**
     * Acts only while expanding or expanded, and only for the most recently started animator. If
     * the text container's screen bottom lies below the visible bottom (containerBottom minus the
     * bottom scroll margin), it scrolls by the overflow. The amount is cut so the article's top
     * does not go above containerTop. Example: text bottom 900 and scroller bottom 800 give an
     * offset of 100. An article top at 150 with containerTop 100 gives 150 − 100 = 50, which is
     * below 100, so the offset shrinks to 50.
     */
    private final void updateScrollArea() {
        // update scroll logic when expanding
        if (state == ANIM_STATE_EXPAND || state == ANIM_STATE_EXPANDED) {
            ArticlesWidgetController articlesWidgetController = widgetControllerWeakPtr;
            int ownAnimatorIndex = articlesWidgetController.widgetAnimators
                    .indexOf(this);
            if (lastActiveAnimatorIndex == ownAnimatorIndex) {
                GUIWidget textContainer = this.textContainerWeakPtr;
                zero_point.set(0, 0);
                textContainer.windowToScreen(zero_point, position);
                textContainer.getSize(size);

                // scrolling widget is the parent of the articles container
                GUIWidget articlesContainer = articlesContainerWeakPtr.getParent();
                GUISize articlesContainerSize = articlesContainer
                        .getRightBottomScrollMargin();

                // do scroller
                int scrollerBottom = containerBottom
                        - articlesContainerSize.height;
                if (position.y + size.height > scrollerBottom) {
                    // calculate top offset
                    int topOffset = (position.y + size.height)
                            - scrollerBottom;
                    // get current bottom widget index
                    int bottomWidgetIndex = getWidgetIndex();
                    // get articleWidget from widget index
                    Vector articleWidgets = articlesWidgetController.articleWidgets;
                    GUIWidget articleWidget = (GUIWidget) articleWidgets
                            .elementAt(bottomWidgetIndex);
                    // keep the widget top from moving above the container top
                    GUIPoint p = this.p;
                    zero_point.set(0, 0);
                    articleWidget.windowToScreen(zero_point, p);
                    int correctionValue = p.y - topOffset;
                    if (correctionValue < containerTop) {
                        topOffset -= containerTop - correctionValue;
                    }
                    // first widget scrolls to top margin, last to bottom margin, others by offset
                    if (bottomWidgetIndex == 0) {
                        articlesContainer.scrollToTopMargin();
                    } else if (bottomWidgetIndex == articleWidgets.size() - 1) {
                        articlesContainer.scrollToBottomMargin();
                    } else {
                        articlesContainer.scrollDown(topOffset);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
	private void setCurrentHeight(int newHeight) {
        GUISize size = GUISize.getPool().lock();
        GUIWidget widget = textContainerWeakPtr;
        widget.getSize(size);
        size.height = newHeight;
        widget.setMinSize(size);
        currentHeight = newHeight;
        needUpdateScrollArea = true;
        GUISize.getPool().free(size);
    }

    /**
     * Vector.indexOf gives -1 if this animator is not in the controller's list.
     */
    void setupLastActiveAnimatorIndex() {
        lastActiveAnimatorIndex = widgetControllerWeakPtr.widgetAnimators
                .indexOf(this);
    }

    public boolean isInited() {
        return inited;
    }

    public int getWidgetIndex() {
        return widgetIndex;
    }

    public int getState() {
        return state;
    }
}
