/*
 * Takes the leaderboard request's answer for a LeaderboardActivity and dismisses the activity's
 * loading dialog in both outcomes. On success it hands the list to the activity's adapter; on
 * failure it shows an error toast.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.LeaderboardActivity;

/**
 * Shows the loaded leaderboard and closes the progress dialog.
 */
public final class LeaderboardResponseCallback implements ApiCallback {

    private LeaderboardActivity activity;

    public LeaderboardResponseCallback(LeaderboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        LeaderboardActivity.getLoadingDialog(activity).dismiss();
        // Unchecked cast to a list of BarInfo, the type LeaderboardRequest's parse builds;
        // setItems copies it.
        LeaderboardActivity.getAdapter(activity).setItems((DataList<BarInfo>) response.getData());
    }

    @Override
    public final void onError(ApiResponse response) {
        LeaderboardActivity.getLoadingDialog(activity).dismiss();
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
