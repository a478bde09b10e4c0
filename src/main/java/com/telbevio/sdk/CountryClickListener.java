package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.List;

/**
 * The country opens the list of loaded countries; the picked one goes into the profile and the
 * view, and a city of another country is cleared.
 */
public final class CountryClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private PersonalActivity activity;

    public CountryClickListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        List<Country> countries = PersonalActivity.getCountries();
        // nothing to choose from until the countries are loaded
        if (countries != null) {
            String[] names = new String[countries.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = countries.get(i).getName();
            }
            new AlertDialog.Builder(PersonalActivity.asContext(activity)).setItems(names, this).show();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the position in the same list the dialog's names came from.
        Country country = (Country) PersonalActivity.getCountries().get(which);
        ProfileData profile = PersonalActivity.getProfile(activity);
        // Only a real change of country clears the city: id 0, index -1, empty text. The old city
        // belongs to another country.
        if (profile.getCountryId() != country.getId()) {
            profile.setCountryId(country.getId());
            profile.setCityId(0);
            profile.setCityIndex(-1);
            PersonalActivity.getCityView(activity).setText(null);
        }
        // Runs even when the country is unchanged, so the view always shows the pick.
        PersonalActivity.selectCountry(activity, country.getId());
    }

}
