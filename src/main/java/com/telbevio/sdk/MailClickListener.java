package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * A guest's redeem button on a flyer registers the e-mail typed in the flyer for its card.
 */
public final class MailClickListener implements View.OnClickListener {

    private Flyer flyer;

    public MailClickListener(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public final void onClick(View v) {
        // Surrounding spaces are trimmed. An empty field is sent as an empty string.
        String email = Flyer.getMailField(flyer).getText().toString().trim();
        Flyer.registerCard(flyer, null, email);
    }

}
