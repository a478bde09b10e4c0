package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Shows the loaded profile. Its values also go into the profile the screen edits and saves, so
 * that Save sends the fields the user did not change as they were.
 */
public final class ProfileLoadCallback implements ApiCallback {

    private PersonalActivity activity;

    public ProfileLoadCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        ProfileData loaded = (ProfileData) response.getData();
        // Copied field by field into the screen's own object, so its list indexes stay as they
        // are. Email, image URL and points are not copied.
        ProfileData edited = PersonalActivity.getProfile(activity);
        edited.setNick(loaded.getNick());
        edited.setName(loaded.getName());
        edited.setSurname(loaded.getSurname());
        edited.setSex(loaded.getSex());
        edited.setBirthDate(loaded.getBirthDate());
        edited.setNotify(loaded.isNotify());
        edited.setCountryId(loaded.getCountryId());
        edited.setCityId(loaded.getCityId());
        edited.setLanguageId(loaded.getLanguageId());
        activity.showProfile(loaded);
    }

    @Override
    public final void onError(ApiResponse response) {
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
