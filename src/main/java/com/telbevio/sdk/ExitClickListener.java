package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Card;
import com.telbevio.sdk.ui.LoginForm;

/**
 * The close button of a card (hidden with its animation) or of the login form.
 */
public final class ExitClickListener implements View.OnClickListener {

    private Card card;
    private LoginForm form;

    public ExitClickListener(Card card) {
        this.card = card;
    }

    public ExitClickListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void onClick(View v) {
        // Exactly one of card and form is set, by whichever constructor ran.
        if (card != null) {
            // true asks for the animated hide.
            card.hide(true);
        } else {
            form.hide();
        }
    }

}
