package com.telbevio.sdk;

import com.telbevio.sdk.ui.AbstractBar;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Shows the user's avatar on the bar once its URL is known.
 */
public final class ImageUpdateCallback implements ApiCallback {

    private AbstractBar bar;
    private PendingImageView imageView;

    public ImageUpdateCallback(AbstractBar bar, PendingImageView imageView) {
        this.bar = bar;
        this.imageView = imageView;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // the bar's layout may have no avatar view
        if (imageView != null) {
            // The response data is taken as the avatar URL string.
            imageView.setImgUrl((String) response.getData());
        }
    }

}
