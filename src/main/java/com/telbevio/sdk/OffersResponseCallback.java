package com.telbevio.sdk;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

/**
 * A page of offers: appended to the list, which asks for the next one only if the server has
 * more; closes the progress dialog.
 */
public final class OffersResponseCallback implements ApiCallback {

    private FeaturedOffersActivity activity;

    public OffersResponseCallback(FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        FeaturedOffersActivity.getLoadingDialog(activity).dismiss();
        DataList<Offer> offers = (DataList<Offer>) response.getData();
        OffersAdapter adapter = FeaturedOffersActivity.getAdapter(activity);
        // A page that is not the adapter's next one is dropped there.
        adapter.addPage(offers);
        // true lets the last row ask for another page, and false ends paging.
        adapter.setLoadMore(offers.hasMore());
    }

    @Override
    public final void onError(ApiResponse response) {
        FeaturedOffersActivity.getLoadingDialog(activity).dismiss();
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
