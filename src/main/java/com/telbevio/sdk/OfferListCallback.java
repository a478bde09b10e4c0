/*
 * Handles the featured offers answer for a FeaturedRewardsFragment. Success hides the progress
 * bar, empties the slider and adds one tile per offer in list order. Error only hides the progress
 * bar and leaves any earlier tiles in place. Each tile comes from the "offer_tile" layout and gets
 * the offer's first image, its title and the fragment's title colour.
 */
package com.telbevio.sdk;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbevio.sdk.fragment.FeaturedRewardsFragment;
import com.telbevio.sdk.fragment.OfferClickListener;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Fills the featured rewards slider with a tile per offer (title in the fragment's title colour;
 * its view id is the offer id, which OfferClickListener opens) and hides the progress bar.
 */
public final class OfferListCallback implements ApiCallback {

    private FeaturedRewardsFragment fragment;
    private FragmentActivity activity;

    public OfferListCallback(FeaturedRewardsFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        LinearLayout slider = FeaturedRewardsFragment.getOffersSlider(fragment);
        FeaturedRewardsFragment.getProgressBar(fragment).setVisibility(View.GONE);
        // Emptying first makes a repeated success replace the tiles instead of appending to them.
        slider.removeAllViews();
        LayoutInflater inflater = activity.getLayoutInflater();
        int titleColor = FeaturedRewardsFragment.getOfferTitleColor(fragment);
        // Unchecked cast to DataList of Offer.
        for (Offer offer : (DataList<Offer>) response.getData()) {
            // attachToRoot is false; the tile is added to the slider only by the addView at the
            // end of the loop.
            View tile = inflater.inflate(ResourceHelper.getLayoutId(activity, "offer_tile"), slider, false);
            tile.setId(offer.getId());
            // 180 x 144, the size the request asked for
            PendingImageView image = (PendingImageView) tile.findViewById(ResourceHelper.getId(activity, "offerTileImage"));
            // LinearLayout.LayoutParams take pixels, so the image keeps this size regardless of
            // screen density.
            image.setLayoutParams(new LinearLayout.LayoutParams(180, 144));
            image.setImgUrl(offer.getImageUrl());
            TextView title = (TextView) tile.findViewById(ResourceHelper.getId(activity, "offerTileTitle"));
            title.setText(offer.getTitle());
            title.setTextColor(titleColor);
            tile.setOnClickListener(new OfferClickListener((byte) 0));
            slider.addView(tile);
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        ProgressBar progressBar = FeaturedRewardsFragment.getProgressBar(fragment);
        // The slider is left untouched, so tiles from an earlier success stay visible.
        progressBar.setVisibility(View.GONE);
    }

}
