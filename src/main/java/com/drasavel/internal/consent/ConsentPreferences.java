/*
 * Process-wide store of the user's consent choice as one int in private SharedPreferences; reads
 * return 0 when nothing has been saved.
 */
package com.drasavel.internal.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentPreferences {
    private static ConsentPreferences instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static final String PREFS_NAME = "consent_preferences";
    private static final String KEY_CONSENT_STATUS = "consent_status";

    private ConsentPreferences(Context context) {
      prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      editor = prefs.edit();
    }

    /**
     * Created lazily on the first call; the context given then backs the preferences, and contexts
     * passed on later calls are ignored.
     */
    public static ConsentPreferences getInstance(Context context) {
      if (instance == null) {
        instance = new ConsentPreferences(context);
      }
      return instance;
    }

    public void setStatus(int consentStatus) {
      editor.putInt(KEY_CONSENT_STATUS, consentStatus).commit();
    }

    public int getStatus() {
      return prefs.getInt(KEY_CONSENT_STATUS, 0);
    }

}
