package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.SingleGameActivity;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Fills the home screen's games wall with a tile per game and hides the progress bar; a tile
 * (its view id is the game id) opens that game's page.
 */
public final class GameProgressCallback implements ApiCallback, View.OnClickListener {

    private EntryActivity activity;
    private ProgressBar progress;

    public GameProgressCallback(EntryActivity activity, ProgressBar progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // The bar is hidden first, so it is gone even if building the tiles throws.
        progress.setVisibility(View.GONE);
        ViewGroup gamesView = (ViewGroup) activity.findViewById(ResourceHelper.getResId(activity, "mainGames"));
        // tiles of an earlier load go; the progress bar in the same row stays
        for (int i = gamesView.getChildCount() - 1; i >= 0; i--) {
            // Walking backwards keeps the indexes of the children still to check valid while
            // removing.
            if (gamesView.getChildAt(i) != progress) {
                gamesView.removeViewAt(i);
            }
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        for (Game game : (DataList<Game>) response.getData()) {
            // Inflated without attaching, so addView below adds it exactly once.
            View tile = inflater.inflate(ResourceHelper.getLayoutId(activity, "offer_tile"), gamesView, false);
            // onClick reads the view id back as the game to open, so two games with one id open
            // the same page.
            tile.setId(game.getId());
            // 142 x 142, the size the request asked for
            PendingImageView image = (PendingImageView) tile.findViewById(ResourceHelper.getId(activity, "offerTileImage"));
            image.setLayoutParams(new LinearLayout.LayoutParams(142, 142));
            image.setImgUrl(game.getImageUrl());
            ((TextView) tile.findViewById(ResourceHelper.getId(activity, "offerTileTitle"))).setText(game.getTitle());
            tile.setOnClickListener(this);
            gamesView.addView(tile);
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        progress.setVisibility(View.GONE);
        ResourceHelper.createErrorToast(activity, response).show();
    }

    /**
     * Opens the page of the game whose tile was tapped.
     */
    @Override
    public final void onClick(View v) {
        final Context context = v.getContext();
        final Intent intent = new Intent(context, SingleGameActivity.class);
        // Sent under "game_id"; the game screen must read the same key.
        intent.putExtra("game_id", v.getId());
        context.startActivity(intent);
    }

}
