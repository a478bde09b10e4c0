/*
 * Fills the flyer's push-reward header from a push reward answer: success writes the name and
 * score of the parsed BarInfo into the two given views, and failure shows an error toast in the
 * stored context.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.widget.TextView;

import com.telbevio.sdk.ui.Flyer;

/**
 * Fills the flyer's push-reward header with the user's name and new score, or shows the server's
 * error.
 */
public final class PushRewardCallback implements ApiCallback {

    private Flyer flyer;
    private TextView nameView;
    private Context context;
    private TextView pointsView;

    public PushRewardCallback(Flyer flyer, TextView nameView, Context context, TextView pointsView) {
        this.flyer = flyer;
        this.nameView = nameView;
        this.context = context;
        this.pointsView = pointsView;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // The cast relies on PushRewardRequest's parse having produced a BarInfo.
        BarInfo info = (BarInfo) response.getData();
        nameView.setText(info.getName());
        // The score is converted to its decimal text before being shown.
        pointsView.setText(String.valueOf(info.getScore()));
    }

    @Override
    public final void onError(ApiResponse response) {
        ResourceHelper.createErrorToast(context, response).show();
    }

}
