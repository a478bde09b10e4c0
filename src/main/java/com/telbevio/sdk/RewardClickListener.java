/*
 * Opens the single-reward screen for the reward tapped in the rewards list, passing that reward's
 * id along.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;

/**
 * A reward tapped in the rewards list opens its coupon.
 */
public final class RewardClickListener implements AdapterView.OnItemClickListener {

    private RewardsActivity activity;

    public RewardClickListener(RewardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's items are CardResult objects, and the cast fails for any other item type.
        CardResult reward = (CardResult) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, SingleRewardActivity.class);
        // The key "cupon_id" must match what the receiving screen reads.
        intent.putExtra("cupon_id", reward.getId());
        activity.startActivity(intent);
    }

}
