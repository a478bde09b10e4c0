package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.AbstractBar;

/**
 * A tap on an in-game bar opens the SDK's home screen.
 */
public final class BarClickListener implements View.OnClickListener {

    private AbstractBar bar;

    public BarClickListener(AbstractBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        // Any tap on the bar opens the home screen from the bar's context; the tapped view is not
        // used.
        TelbeVio.displaySdkHomeScreen(bar.getContext());
    }

}
