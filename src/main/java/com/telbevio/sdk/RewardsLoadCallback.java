package com.telbevio.sdk;

import com.telbevio.sdk.activity.RewardsActivity;

/**
 * Asked by the {@link RewardsAdapter} for the next page of rewards when the list reaches its end.
 */
public final class RewardsLoadCallback implements ResultCallback<Integer> {

    private RewardsActivity activity;

    public RewardsLoadCallback(RewardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Integer page) {
        // The page number comes from the adapter; the activity fetches that page of rewards.
        RewardsActivity.loadRewards(activity, page);
    }

}
