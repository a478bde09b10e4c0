package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Once the countries are there, shows the profile's country and, if that country is in the list,
 * its city.
 */
public final class CountryLoadCallback implements ResultCallback<DataList<Country>> {

    private PersonalActivity activity;
    private ProfileData data;

    public CountryLoadCallback(PersonalActivity activity, ProfileData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onResult(DataList<Country> countries) {
        PersonalActivity.selectCountry(activity, data.getCountryId());
        // selectCity reads the cities of the selected country
        if (PersonalActivity.getProfile(activity).getCountryIndex() >= 0) {
            PersonalActivity.selectCity(activity, data.getCityId());
        }
    }

}
