package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Answer of setting the user's avatar: the action bar shows the new avatar from its URL.
 */
public final class AvatarCallback implements ApiCallback {

    private PersonalActivity activity;

    public AvatarCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        PendingImageView personalImage = activity.actionBar.personalImage;
        // The guest action bar has no avatar view.
        if (personalImage != null) {
            // The data is the avatar URL String returned by AvatarRequest.parse.
            personalImage.setImgUrl((String) response.getData());
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
