/*
 * Picasso callback for PendingImageView. Once loading ends it hides the owner's preloader, shows
 * the default image on failure, and forwards either outcome to the owner's loadingListener if one
 * is set.
 */
package com.telbevio.sdk.ui;

import android.view.View;

import com.squareup.picasso.Callback;

final class PendingImageCallback implements Callback {

    private PendingImageView owner;

    PendingImageCallback(PendingImageView view) {
        owner = view;
    }

    @Override
    public final void onError() {
        owner.preloader.setVisibility(View.INVISIBLE);
        owner.showDefaultImage();
        if (owner.loadingListener != null) {
            owner.loadingListener.onError();
        }
    }

    @Override
    public final void onSuccess() {
        owner.preloader.setVisibility(View.INVISIBLE);
        owner.invalidate();
        if (owner.loadingListener != null) {
            owner.loadingListener.onSuccess();
        }
    }
}
