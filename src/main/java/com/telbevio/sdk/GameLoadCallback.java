/*
 * Hands a successful game load to the single game screen, or shows the server's error as a toast.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleGameActivity;

/**
 * Shows the loaded game, or the server's error.
 */
public final class GameLoadCallback implements ApiCallback {

    private SingleGameActivity activity;

    public GameLoadCallback(SingleGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // The data is a Game, since GameRequest.parse builds one from the answer.
        activity.showGame((Game) response.getData());
    }

    @Override
    public final void onError(ApiResponse response) {
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
