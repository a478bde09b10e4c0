/*
 * A bar that picks its layouts by name. While logged in, it fills itself with fetched bar info and
 * hooks its profile picture to image updates.
 */
package com.telbevio.sdk.ui;

import android.content.Context;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.BarInfo;
import com.telbevio.sdk.ImageUpdateCallback;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ScoreCallback;

public class BarBottom extends AbstractBar {

    @Override
    public final void refreshContent() {
        // Nothing is refreshed while logged out; bindBarInfo ignores a null BarInfo.
        if (ApiClient.getInstance().isLoggedIn()) {
            final PendingImageView profilePictureView =
                    (PendingImageView) findViewById(ResourceHelper.getId(getContext(),
                            "barPersonalImg"));
            final BarInfo barInfo = ApiClient.getInstance().fetchBarInfo(new ScoreCallback(this));
            bindBarInfo(barInfo);
            ApiClient.getInstance()
                    .addImageUpdateCallback(new ImageUpdateCallback(this, profilePictureView));
        }
    }

    @Override
    protected final String getRegisteredLayoutName() {
        // AbstractBar's constructor reads these before this class finishes constructing, so they
        // must return constants.
        return "bar_bottom_register";
    }

    @Override
    protected final String getUnregisteredLayoutName() {
        return "bar_bottom_unregister";
    }

    public BarBottom(final Context context) {
        super(context);
    }
}
