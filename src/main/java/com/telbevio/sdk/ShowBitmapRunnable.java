/*
 * Wraps a bitmap in a drawable built with the load task's resources and sets it as the gallery's
 * background when run.
 */
package com.telbevio.sdk;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.telbevio.sdk.fragment.BitmapLoadTask;
import com.telbevio.sdk.ui.ZeeGallery;

/**
 * Shows the decoded default banner as the gallery's background, behind the banners.
 */
public final class ShowBitmapRunnable implements Runnable {

    private BitmapLoadTask task;
    private ZeeGallery gallery;
    private Bitmap bitmap;

    public ShowBitmapRunnable(BitmapLoadTask task, ZeeGallery gallery, Bitmap bitmap) {
        this.task = task;
        this.gallery = gallery;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Passing the task's resources gives the drawable that display's density, so the bitmap is
        // scaled for the screen rather than drawn at its raw pixel size.
        gallery.setBackgroundDrawable(new BitmapDrawable(BitmapLoadTask.getResources(task), bitmap));
    }

}
