package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.FeaturedOffersActivity;

/**
 * The home screen's action bar filter button: opens the list of offers, where the offers are
 * filtered.
 */
public class MenuHelper implements View.OnClickListener {

    private final EntryActivity activity;

    public MenuHelper(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens the offers list with no extras; the filtering happens there.
        activity.startActivity(new Intent(activity, FeaturedOffersActivity.class));
    }
}
