/*
 * Shows a horizontal strip of featured offers and starts loading them each time the fragment
 * starts. Styling comes from XML attributes read in onInflate, which the platform calls before
 * onCreateView. onCreateView applies that styling to the root and keeps the slider and progress
 * bar. onStart submits an offer list request whose callback gets this fragment, and the static
 * accessors give outside code the slider, progress bar and title color.
 */
package com.telbevio.sdk.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telbevio.sdk.OfferListCallback;
import com.telbevio.sdk.OfferListRequest;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;

public class FeaturedRewardsFragment extends Fragment {
    private LinearLayout offersSlider;
    private ProgressBar progressBar;
    private int backgroundColor = Color.WHITE;
    private int offerTitleColor = Color.WHITE;
    private Drawable background;
    private static final String[] styleNames = {"backgroundColor", "offerTitleColor", "backgroundCompat"};

    public FeaturedRewardsFragment() {
        super();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // The styleable ids come from a name lookup at run time, and each index in the returned
        // array is a position in that id array.
        TypedArray typedArray = activity.obtainStyledAttributes(attrs, ResourceHelper.getStyleableIds(activity, styleNames));
        final int indexCount = typedArray.getIndexCount();
        // getIndexCount covers only the attributes actually set in XML, so the white defaults stay
        // for any attribute left out.
        for (int i = 0; i < indexCount; i++) {
            final int index = typedArray.getIndex(i);
            switch (index) {
                case 0:
                    backgroundColor = typedArray.getColor(index, Color.WHITE);
                    break;
                case 1:
                    offerTitleColor = typedArray.getColor(index, Color.WHITE);
                    break;
                case 2:
                    background = typedArray.getDrawable(index);
                    break;
            }
        }
        // TypedArray instances are pooled, so it must be recycled once read and not touched
        // afterwards.
        typedArray.recycle();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final View root = inflater.inflate(ResourceHelper.getLayoutId(activity, "featured_rewards_fragment"), container, false);
        offersSlider = (LinearLayout) root.findViewById(ResourceHelper.getViewId(activity, "mainFeaturedOffersSlider"));
        progressBar = (ProgressBar) root.findViewById(ResourceHelper.getViewId(activity, "mainFeaturedProgress"));
        // A background drawable from XML takes precedence; the color, white unless set, is used
        // only when no drawable was given.
        if (background != null) root.setBackgroundDrawable(background);
        else root.setBackgroundColor(backgroundColor);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        final FragmentActivity activity = getActivity();
        // A new request is built and submitted on every start, so returning to the fragment
        // reloads the list.
        final OfferListRequest featuredOffersListRequest = new OfferListRequest(10, 0);
        featuredOffersListRequest.setImageSize(180, 144);
        // The callback gets this fragment and reaches its views through the static getters below,
        // so those views must exist before the response arrives.
        featuredOffersListRequest.setCallback(new OfferListCallback(this, activity));
        RequestManager.getInstance().submit(featuredOffersListRequest);
    }

    /**
     * Only changes the stored value, which is read through getOfferTitleColor.
     */
    public final void setOfferTitleColor(final int color) {
        offerTitleColor = color;
    }

    public static ProgressBar getProgressBar(final FeaturedRewardsFragment featuredRewardsFragment) {
        return featuredRewardsFragment.progressBar;
    }

    public static LinearLayout getOffersSlider(final FeaturedRewardsFragment featuredRewardsFragment) {
        return featuredRewardsFragment.offersSlider;
    }

    public static int getOfferTitleColor(final FeaturedRewardsFragment featuredRewardsFragment) {
        return featuredRewardsFragment.offerTitleColor;
    }
}
