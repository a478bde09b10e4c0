/*
 * Adapter that shows each banner offer as a PendingImageView whose image URL comes from the offer.
 * setItems replaces the whole set and the display size in one call, then notifies the gallery to
 * redraw. Item ids are the offers' own ids.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners of the home screen's gallery: one image per banner offer, at the banner size.
 */
public final class GalleryAdapter extends BaseAdapter {

    private Context context;
    private final List<Offer> banners = new ArrayList<Offer>();
    private int width;
    private int height;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the banners, each shown width x height pixels.
     */
    public final void setItems(List<Offer> items, int width, int height) {
        // The caller's list is copied in, so its later changes do not reach the gallery; passing
        // null throws after the old banners are already cleared.
        banners.clear();
        banners.addAll(items);
        this.width = width;
        this.height = height;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return banners.size();
    }

    @Override
    public final Offer getItem(int position) {
        return banners.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Uses the offer id, so the listener can get the offer back by position.
        return banners.get(position).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Layout params are set only when a view is created; a recycled view keeps the size it was
        // built with.
        PendingImageView image = (PendingImageView) convertView;
        if (image == null) {
            image = new PendingImageView(context);
            image.setLayoutParams(new Gallery.LayoutParams(width, height));
        }
        image.setImgUrl(getItem(position).getImageUrl());
        return image;
    }

}
