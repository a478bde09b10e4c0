/*
 * Forwards clicks on a QR PendingImageView to a QrCodeClickListener with the image URL. It does so
 * only once the image has loaded and a listener exists; other clicks are ignored.
 */
package com.telbevio.sdk.ui;

import android.view.View;

final class QrImageClickListener implements View.OnClickListener {

    private PendingImageView image;
    private QrCodeClickListener listener;

    public QrImageClickListener(PendingImageView image, QrCodeClickListener listener) {
        this.image = image;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (image.isLoaded() && listener != null) {
            listener.onCodeClick(image.getImgUrl());
        }
    }

}
