package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page scroller can be swapped: the intro's automatic scrolling uses a slow one
 * (SmoothScroller), and the default scroller is put back when the user takes over. ViewPager
 * keeps its scroller in the private field mScroller, so it is set through reflection.
 */
public class SmoothViewPager extends ViewPager {

    /**
     * The scroller in use before the first setScroller, kept so that setDefaultScroller can
     * restore it.
     */
    private Scroller defaultScroller;

    public SmoothViewPager(Context context) {
        super(context);
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls pages with the given scroller from now on.
     */
    public void setScroller(Scroller scroller) {
        Scroller current = swapScroller(scroller);
        // Only the first swap records the original, so later swaps cannot replace it with a custom
        // scroller.
        if (defaultScroller == null) {
            defaultScroller = current;
        }
    }

    /**
     * Puts back the scroller the pager was built with.
     */
    public void setDefaultScroller() {
        // Before any setScroller, nothing changes.
        if (defaultScroller != null) {
            swapScroller(defaultScroller);
        }
    }

    private Scroller swapScroller(Scroller scroller) {
        try {
            // A missing or inaccessible field ends in an unchecked IllegalStateException, so
            // callers need no checked handling.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Scroller current = (Scroller) field.get(this);
            field.set(this, scroller);
            return current;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
