/*
 * When the languages arrive, marks the profile's current language as selected on the personal
 * screen.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Once the languages are there, shows the profile's language.
 */
public final class LanguageLoadCallback implements ResultCallback<DataList<Language>> {

    private PersonalActivity activity;

    public LanguageLoadCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(DataList<Language> languages) {
        // The passed list goes unused here: selectLanguage runs after LanguageRequestCallback has
        // put the same list into PersonalActivity's cache.
        PersonalActivity.selectLanguage(activity, PersonalActivity.getProfile(activity).getLanguageId());
    }

}
