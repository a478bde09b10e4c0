package com.telbevio.sdk;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Shows the user's loaded points balance in the top menu.
 */
public final class PointsRefreshTask implements ApiCallback {

    private TopMenu menu;

    public PointsRefreshTask(TopMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // Expects the Integer that PointsRequest parses.
        menu.setPoints((Integer) response.getData());
    }

}
