package android.support.v4.view;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Slow page scroller of SmoothViewPager's automatic scrolling: every scroll takes DURATION ms,
 * decelerating, whatever duration the pager asks for.
 */
public class SmoothScroller extends Scroller {

    /**
     * One second for every page turn, whatever its distance.
     */
    static final int DURATION = 1000;

    public SmoothScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Both overloads drop the caller's duration, so every settle the pager starts takes
        // DURATION.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
