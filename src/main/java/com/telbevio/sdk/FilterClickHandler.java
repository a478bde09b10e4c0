package com.telbevio.sdk;

import com.telbevio.sdk.activity.BarActivity;

/**
 * The top menu's filter button on an SDK screen: the screen opens its filter.
 */
public final class FilterClickHandler implements ResultCallback<Void> {

    private BarActivity activity;

    /**
     * Keeps the screen so that each result can reach that screen's filter.
     */
    public FilterClickHandler(BarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Void result) {
        // The Void result carries nothing; it only tells the screen to open its filter.
        activity.onFilterClick();
    }

}
