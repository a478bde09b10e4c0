package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.EulaActivity;
import com.telbevio.sdk.ui.Flyer;

/**
 * The "terms of use" link of a guest's flyer opens the EULA.
 */
public final class TermsClickListener implements View.OnClickListener {

    private Flyer flyer;

    public TermsClickListener(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public final void onClick(View v) {
        // The EULA is started from the context the flyer sits in.
        Context context = flyer.getContext();
        context.startActivity(new Intent(context, EulaActivity.class));
    }

}
