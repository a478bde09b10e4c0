package com.telbevio.sdk.ui;

import com.telbevio.sdk.ApiCallback;
import com.telbevio.sdk.ApiResponse;

/**
 * Rebuilds the layout of a bar whenever it is notified of a change.
 *
 */
final class RebuildListener implements ApiCallback {

    private AbstractBar bar;

    /**
     * Constructs the listener by binding it to a bar
     * @param bar The bar it should use for layout rebuilds
     */
    RebuildListener(final AbstractBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onChanged(final ApiResponse apiResponse) {
        // Every change causes a full rebuild, whatever the response holds; removals change
        // nothing.
        bar.rebuildLayout();
    }

    @Override
    public final void onRemoved(final ApiResponse apiResponse) {
        // empty default implementation
    }
}
