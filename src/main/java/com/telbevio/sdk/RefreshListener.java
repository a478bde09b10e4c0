package com.telbevio.sdk;

/**
 * Told by {@link RegionManager} when the SDK's data is reset or should be shown again.
 */
public interface RefreshListener {

    void onReset();

    /**
     * RegionManager.refreshAll calls this on the main thread.
     */
    void requestRefresh();
}
