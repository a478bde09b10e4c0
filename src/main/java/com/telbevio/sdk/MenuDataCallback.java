/*
 * Runs when the logged-in user's profile and points have finished loading. It reads the results
 * from the two requests it was given, not from the response, so both requests must hold their
 * results before onSuccess runs. On error, a toast is shown only while the fragment still has an
 * activity.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * Told when the logged-in user's profile and points have loaded: the top menu fragment shows the
 * name, avatar and points.
 */
public final class MenuDataCallback implements ApiCallback {

    private TopMenuFragment fragment;
    private ProfileRequest profileRequest;
    private PointsRequest rewardsRequest;

    public MenuDataCallback(TopMenuFragment fragment, ProfileRequest profileRequest, PointsRequest rewardsRequest) {
        this.fragment = fragment;
        this.profileRequest = profileRequest;
        this.rewardsRequest = rewardsRequest;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        ProfileData profile = (ProfileData) profileRequest.getResult();
        // The nick is shown whenever it is non-null, even if it is empty; the name is used only
        // when the nick is null.
        fragment.setName(profile.getNick() != null ? profile.getNick() : profile.getName());
        fragment.setPersonalImage(profile.getImageUrl());
        // The points request's result is cast to Integer.
        fragment.setPoints((Integer) rewardsRequest.getResult());
    }

    @Override
    public final void onError(ApiResponse response) {
        // getActivity returns null once the fragment is detached, and the toast needs a context.
        if (fragment.getActivity() != null) {
            ResourceHelper.createErrorToast(fragment.getActivity(), response).show();
        }
    }

}
