package com.telbevio.sdk.ui;

import com.telbevio.sdk.ApiCallback;
import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.ApiResponse;
import com.telbevio.sdk.ScoreEvent;

/**
 * Passes a new score to the bar while the user is logged in.
 *
 */
final class ProfileListener implements ApiCallback {

    private AbstractBar bar;

    ProfileListener(final AbstractBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onRemoved(final ApiResponse object) {
        // empty default implementation
    }

    @Override
    public final void onChanged(final ApiResponse apievent) {
        // Score changes are dropped while logged out, so the bar keeps its last score.
        if (ApiClient.getInstance().isLoggedIn()) {
            // The cast requires that this listener is registered only for score events. The score
            // is set before the message goes out, so the handler reads the new value.
            bar.score = ((ScoreEvent) apievent).getScore();
            bar.messageHandler.sendEmptyMessage(-91);
        }
    }
}
