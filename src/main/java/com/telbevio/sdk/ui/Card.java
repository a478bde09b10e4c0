package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telbevio.sdk.ExitClickListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Base for cards placed in a parent ViewGroup; show and hide change the visibility of both this
 * view and the parent.
 */
public abstract class Card extends LinearLayout implements IPublicCard {

    protected ViewGroup parentGroup;

    protected LayoutInflater layoutInflater;

    private long showTime;

    private long hideTime;

    private IPublicCard.OnCardVisibilityListener visibilityListener;

    private android.widget.ImageView exitButton;

    public Card(final Context context) {
        super(context);
        initViews(context);
    }

    public Card(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * this(context) runs initViews before parentGroup is assigned, so initViews must not use
     * parentGroup. show and hide need a card built this way, because only this constructor sets
     * parentGroup.
     */
    public Card(final Context context, final ViewGroup parentView) {
        this(context);
        this.parentGroup = parentView;
    }

    public void setOnVisibilityListener(final IPublicCard.OnCardVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setOnCardLoadListener(final IPublicCard.OnCardLoadListener listener) {
        // default implementation does nothing
    }

    /**
     * Milliseconds between the last show and the last hide, e.g. shown at 1000 and hidden at 4500
     * gives 3500. Before any hide, or after a new show, the result is negative.
     */
    public long getVisibleTime() {
        return hideTime - showTime;
    }

    @Override
    public void destroy() {
        // Do nothing by default.
    }

    /**
     * Called from the constructor; creates the layout inflater. Subclasses inflate their views
     * here.
     * @param context
     */
    protected void initViews(final Context context) {
        // Runs during the super constructor, before subclass field initializers. Overrides must
        // call this first, since their inflation uses layoutInflater.
        layoutInflater = InflaterFactory.from(context);
    }

    /**
     * Sets <code>View.VISIBLE</code> to this Card and its parent and notifies the
     * <code>visibilityListener</code>. Subclasses can specify different behaviour, but they
     * may still call this implementation from within the subclass.
     * @return <code>true</code>
     */
    protected boolean show() {
        showTime = System.currentTimeMillis();
        setVisibility(VISIBLE);
        parentGroup.setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onShow();
        }
        return true;
    }

    /**
     * Sets <code>View.GONE</code> to this Card and its parent and notifies the
     * <code>visibilityListener</code>. Subclasses can specify different behaviour, but they
     * may still call this implementation from within the subclass.
     * @return <code>true</code>
     */
    protected boolean hide() {
        hideTime = System.currentTimeMillis();
        setVisibility(GONE);
        parentGroup.setVisibility(GONE);
        if (visibilityListener != null) {
            visibilityListener.onHide(this);
        }
        return true;
    }

    /**
     * Provides the means for subclass to programmatically simulate the click on the exit button.
     */
    protected final void clickExitButton() {
        // Requires initExitButton to have run; exitButton is null until then.
        exitButton.performClick();
    }

    /**
     * Subclasses should call this. Finds the exit button and attaches the standard
     * <code>Click listener</code>.
     */
    protected final void initExitButton(final Context context) {
        final int id = ResourceHelper.getId(context, "cuponExitButton");
        exitButton = (android.widget.ImageView) findViewById(id);
        exitButton.setOnClickListener(new ExitClickListener(this));
    }

    public abstract boolean hide(boolean animate);
}
