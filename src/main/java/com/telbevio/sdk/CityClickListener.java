package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.List;

/**
 * The city opens the list of cities of the chosen country; the picked one goes into the profile
 * and the view.
 */
public final class CityClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private PersonalActivity activity;

    public CityClickListener(PersonalActivity activity) {
        this.activity = activity;
    }

    private List<City> getCities() {
        List<Country> countries = PersonalActivity.getCountries();
        int index = PersonalActivity.getProfile(activity).getCountryIndex();
        // This needs the countries loaded and a country chosen (index 0 or more). Otherwise it
        // gives null and no dialog opens.
        return countries != null && index >= 0 ? countries.get(index).getCities() : null;
    }

    @Override
    public final void onClick(View v) {
        List<City> cities = getCities();
        // nothing to choose from until a country is chosen
        if (cities != null) {
            String[] names = new String[cities.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = cities.get(i).getName();
            }
            // The rows keep the order of getCities, so which indexes that same list.
            new AlertDialog.Builder(PersonalActivity.asContext(activity)).setItems(names, this).show();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The list is read again here, so it must not change while the dialog is open.
        City city = getCities().get(which);
        PersonalActivity.getProfile(activity).setCityId(city.getId());
        // The profile gets the city id first, then the view is updated.
        PersonalActivity.selectCity(activity, city.getId());
    }

}
