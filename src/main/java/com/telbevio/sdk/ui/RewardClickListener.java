/*
 * Click handler for a reward button: it opens the card's own URL when there is one, and otherwise
 * shows the reward inside the app.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.StringUtils;
import com.telbevio.sdk.activity.SingleRewardActivity;

final class RewardClickListener implements View.OnClickListener {
    private String url;
    private int cuponId;

    public RewardClickListener(int cuponId, String url) {
        this.cuponId = cuponId;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // An empty url falls back to SingleRewardActivity, which gets the coupon id as the
        // cupon_id extra.
        if (StringUtils.isNotEmpty(url)) {
            ResourceHelper.openUrl(context, url);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setClass(context, SingleRewardActivity.class);
            intent.putExtra("cupon_id", cuponId);
            context.startActivity(intent);
        }
    }
}
