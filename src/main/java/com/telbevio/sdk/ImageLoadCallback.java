package com.telbevio.sdk;

import android.os.Handler;

import com.squareup.picasso.Callback;
import com.telbevio.sdk.ui.ImageFlipper;
import com.telbevio.sdk.ui.RoundImageView;

/**
 * Tells the image flipper that one of its images is downloaded (message 2 with the view, which
 * the flipper adds) or failed (message 2 without a view); either way the flipper goes on to the
 * next URL.
 */
public final class ImageLoadCallback implements Callback {

    private ImageFlipper flipper;
    private RoundImageView imageView;

    public ImageLoadCallback(ImageFlipper flipper, RoundImageView imageView) {
        this.flipper = flipper;
        this.imageView = imageView;
    }

    @Override
    public final void onSuccess() {
        Handler handler = ImageFlipper.getHandler(flipper);
        // Posted through the flipper's handler, so it is handled on that handler's thread in order
        // with the flipper's other messages.
        handler.sendMessage(handler.obtainMessage(2, imageView));
    }

    @Override
    public final void onError() {
        Handler handler = ImageFlipper.getHandler(flipper);
        // The flipper must still move on after a failure, so one bad URL does not stop the rest.
        handler.sendMessage(handler.obtainMessage(2, null));
    }

}
