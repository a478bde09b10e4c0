package com.telbevio.sdk;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

/**
 * Loads the offers again once the application settings have arrived. When they had already
 * arrived on creation, the activity's own first load stands and nothing is loaded twice.
 */
public final class OffersLoadCallback implements ApiCallback {

    private FeaturedOffersActivity activity;
    private boolean settingsPending;

    public OffersLoadCallback(FeaturedOffersActivity activity) {
        this.activity = activity;
        // Read once, here. A later success reloads the offers only if settings were still missing
        // at that point.
        settingsPending = !ZeeApplication.getSettings().isLoaded();
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // A finishing activity is not reloaded.
        if (settingsPending && !activity.isFinishing()) {
            // the reload shows its own progress dialog
            FeaturedOffersActivity.getLoadingDialog(activity).dismiss();
            activity.onRefresh();
        }
    }

}
