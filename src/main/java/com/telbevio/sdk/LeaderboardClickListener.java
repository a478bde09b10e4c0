/*
 * Opens the leaderboard screen from either a TopMenu or a TopMenuFragment, whichever the
 * constructor received; the other field stays null.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.LeaderboardActivity;
import com.telbevio.sdk.fragment.TopMenuFragment;
import com.telbevio.sdk.ui.TopMenu;

/**
 * The top menu's leaderboard button opens the leaderboard.
 */
public final class LeaderboardClickListener implements View.OnClickListener {

    private TopMenu menu;
    private TopMenuFragment fragment;

    public LeaderboardClickListener(TopMenu menu) {
        this.menu = menu;
    }

    public LeaderboardClickListener(TopMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The menu is checked first; for a listener built from a fragment, menu is null, so the
        // context comes from the fragment's activity.
        Context context = menu != null ? menu.getContext() : TopMenuFragment.getActivityContext(fragment);
        context.startActivity(new Intent(context, LeaderboardActivity.class));
    }

}
