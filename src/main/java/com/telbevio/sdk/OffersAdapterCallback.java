package com.telbevio.sdk;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

/**
 * Asked by the {@link OffersAdapter} for the next page of offers when the list reaches its end.
 */
public final class OffersAdapterCallback implements ResultCallback<Integer> {

    private FeaturedOffersActivity activity;

    public OffersAdapterCallback(FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Integer page) {
        // The page number comes from the adapter's nextPage, so pages are asked for in order.
        FeaturedOffersActivity.loadPage(activity, page);
    }

}
