package com.telbevio.sdk;

import com.telbevio.sdk.activity.RewardsActivity;

/**
 * A page of the user's rewards: appended to the list, which asks for the next one only if the
 * server has more; closes the progress dialog.
 */
public final class RewardsResponseCallback implements ApiCallback {

    private RewardsActivity activity;

    public RewardsResponseCallback(RewardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // The dialog is dismissed first, on success and on error alike.
        RewardsActivity.getProgressDialog(activity).dismiss();
        // The cast holds only because RewardsRequest.parse returns a DataList of CardResult.
        RewardsActivity.getRewardsAdapter(activity).addPage((DataList<CardResult>) response.getData());
    }

    @Override
    public final void onError(ApiResponse response) {
        RewardsActivity.getProgressDialog(activity).dismiss();
        // On error nothing is added to the list, and a toast shows the response's error.
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
