package com.telbevio.sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.fragment.OfferClickListener;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Fills the home screen's popular offers with a tile per offer (its view id is the offer id, which
 * OfferClickListener opens) and hides the progress bar.
 */
public final class FeaturedProgressCallback implements ApiCallback {

    private EntryActivity activity;
    private ProgressBar progress;

    public FeaturedProgressCallback(EntryActivity activity, ProgressBar progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // The progress bar is hidden on both paths, success and error.
        progress.setVisibility(View.GONE);
        ViewGroup offersView = (ViewGroup) activity.findViewById(ResourceHelper.getResId(activity, "mainPopularOffers"));
        // tiles of an earlier load go; the progress bar in the same row stays
        for (int i = offersView.getChildCount() - 1; i >= 0; i--) {
            if (offersView.getChildAt(i) != progress) {
                offersView.removeViewAt(i);
            }
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        for (Offer offer : (DataList<Offer>) response.getData()) {
            View tile = inflater.inflate(ResourceHelper.getLayoutId(activity, "offer_tile"), offersView, false);
            // The tile id is the offer id, which OfferClickListener opens, so it must stay set.
            tile.setId(offer.getId());
            // 180 x 144, the size the request asked for
            PendingImageView image = (PendingImageView) tile.findViewById(ResourceHelper.getId(activity, "offerTileImage"));
            // LayoutParams takes pixels, and this fixed size replaces the image size from the tile
            // layout.
            image.setLayoutParams(new LinearLayout.LayoutParams(180, 144));
            image.setImgUrl(offer.getImageUrl());
            ((TextView) tile.findViewById(ResourceHelper.getId(activity, "offerTileTitle"))).setText(offer.getTitle());
            tile.setOnClickListener(new OfferClickListener((byte) 0));
            // Tiles are appended after the progress bar, in the order of the answer.
            offersView.addView(tile);
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        progress.setVisibility(View.GONE);
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
