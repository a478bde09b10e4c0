package com.telbevio.sdk;

import android.content.Context;
import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * The "view it in" button of a redeemed flyer opens the SDK's home screen, where the user's
 * rewards are.
 */
public final class ViewItClickListener implements View.OnClickListener {

    private Context context;

    public ViewItClickListener(Flyer flyer, Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Opens with the context given at construction.
        TelbeVio.displaySdkHomeScreen(context);
    }

}
