package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.List;

/**
 * The language opens the list of loaded languages; the picked one goes into the profile and the
 * view.
 */
public final class LanguageClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private PersonalActivity activity;

    public LanguageClickListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        List<Language> languages = PersonalActivity.getLanguages();
        // nothing to choose from until the languages are loaded
        if (languages != null) {
            String[] names = new String[languages.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = languages.get(i).name;
            }
            new AlertDialog.Builder(PersonalActivity.asContext(activity)).setItems(names, this).show();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is an index into the names built from this same list, so the list must not change
        // while the dialog is open.
        Language language = (Language) PersonalActivity.getLanguages().get(which);
        // The profile is changed first; then the view shows the same id.
        PersonalActivity.getProfile(activity).setLanguageId(language.id);
        PersonalActivity.selectLanguage(activity, language.id);
    }

}
