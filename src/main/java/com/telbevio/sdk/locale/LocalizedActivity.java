package com.telbevio.sdk.locale;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the SDK's screens: an appcompat activity with the support action bar that the screens
 * customise (BarActivity) or hide (GetStartedActivity, QrCodeFragment).
 */
public abstract class LocalizedActivity extends ActionBarActivity {
}
