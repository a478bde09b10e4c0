package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Answer of saving the profile: the action bar and top menu show the saved name again; a refusal
 * is shown with the server's error.
 */
public final class ProfileUpdateCallback implements ApiCallback {

    private PersonalActivity activity;

    public ProfileUpdateCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        String message = response.getMessage();
        // A missing or empty message shows nothing.
        if (message != null && message.length() > 0) {
            ResourceHelper.showMessage(activity, message);
        }
        // Runs on every success, with or without a message.
        activity.refreshActionBar();
    }

    @Override
    public final void onError(ApiResponse response) {
        ResourceHelper.createErrorDialog(activity, response).show();
    }

}
