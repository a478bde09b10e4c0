package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.activity.BarActivity;

/**
 * Told when the logged-in user's profile and points have loaded: the action bar shows the name and
 * avatar, the top menu the points.
 */
public final class AuthorizedDataCallback implements ApiCallback {

    private BarActivity activity;
    private ProfileRequest profileRequest;
    private Context context;
    private PointsRequest rewardsRequest;

    public AuthorizedDataCallback(BarActivity activity, ProfileRequest profileRequest, Context context,
            PointsRequest rewardsRequest) {
        this.activity = activity;
        this.profileRequest = profileRequest;
        this.context = context;
        this.rewardsRequest = rewardsRequest;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // Profile and points come from their own requests, not from response, so both must have
        // been sent before this is told.
        ProfileData profile = (ProfileData) profileRequest.getResult();
        ActionBarHelper actionBar = activity.actionBar;
        // the guest action bar has neither view
        if (actionBar.nameView != null) {
            // The nick is shown when set, else the real name.
            actionBar.nameView.setText(profile.getNick() != null ? profile.getNick() : profile.getName());
        }
        if (actionBar.personalImage != null) {
            actionBar.personalImage.setImgUrl(profile.getImageUrl());
        }
        // The points result must be an Integer; null cannot be unboxed for setPoints.
        activity.topMenu.setPoints((Integer) rewardsRequest.getResult());
    }

    @Override
    public final void onError(ApiResponse response) {
        // The toast shows the server's error text.
        ResourceHelper.createErrorToast(context, response).show();
    }

}
