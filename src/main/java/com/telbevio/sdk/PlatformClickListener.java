package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.SingleGameActivity;

/**
 * A platform button of a game's page opens the game's link on that platform (the button's tag is
 * the platform's name); the link comes with the game from the server.
 */
public final class PlatformClickListener implements View.OnClickListener, ApiCallback {

    private SingleGameActivity activity;
    private String platformName;

    public PlatformClickListener(SingleGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Kept for onSuccess. A second click before the answer arrives replaces it.
        platformName = (String) v.getTag();
        // The game is fetched again on each click. Without a game_id extra, -1 is sent.
        GameRequest request = new GameRequest(activity.getIntent().getIntExtra("game_id", -1));
        request.setCallback(this);
        RequestManager.getInstance().execute(request);
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        for (Platform platform : ((Game) response.getData()).getPlatforms()) {
            // Platforms without a URL are skipped, only the first match opens, and no match opens
            // nothing.
            if (platform.getName().equals(platformName) && platform.getUrl() != null) {
                ResourceHelper.openUrl(activity, platform.getUrl());
                break;
            }
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
