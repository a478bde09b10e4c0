package com.telbevio.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Application settings downloaded from the server when the SDK starts: the advert settings this
 * class extends, the {@link SdkConfig} switches, and the offer filter catalogue on demand.
 */
public class SdkSettings extends AdSettings {

    /**
     * Callbacks that asked before the config answered; emptied once it arrives.
     */
    private final List<ApiCallback> callbacks = new ArrayList<ApiCallback>();

    /**
     * The config response, success or failure; null until it arrives.
     */
    private ApiResponse loaded;

    /**
     * The callback is told (onSuccess, or onError if they could not be had) when the settings
     * arrive, at once if they already have.
     */
    public void addCallback(ApiCallback callback) {
        if (loaded == null) {
            callbacks.add(callback);
        } else {
            tell(callback, loaded);
        }
    }

    /**
     * Fetches the offer filter catalogue; the callback gets a {@link FilterState}.
     */
    public void loadOfferFilter(ApiCallback callback) {
        FilterRequest request = new FilterRequest();
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    /**
     * A failed load answers callbacks, but does not count as loaded here.
     */
    public boolean isLoaded() {
        return loaded != null && loaded.isSuccess();
    }

    /**
     * Takes the answer of the config request; called on the main thread.
     */
    void onLoaded(ApiResponse response) {
        if (response.isSuccess()) {
            JSONObject config = (JSONObject) response.getData();
            SdkConfig.getInstance().read(config);
            // siteId is 1 when the config has none.
            RegionManager.getInstance().setSiteId(config.optInt("siteId", 1));
            JSONObject ads = config.optJSONObject("ads");
            // Without an "ads" object the advert fields keep their previous values.
            if (ads != null) {
                enabled = ads.optBoolean("enabled");
                ready = ads.optBoolean("ready");
                blocked = ads.optBoolean("blocked");
                tracking = ads.optBoolean("tracking");
            }
        }
        // Set before the waiting callbacks are told, so a callback that calls addCallback is
        // answered at once instead of being queued and never told.
        loaded = response;
        // Copied and cleared before the loop, so callbacks cannot change the list being iterated.
        List<ApiCallback> waiting = new ArrayList<ApiCallback>(callbacks);
        callbacks.clear();
        for (ApiCallback callback : waiting) {
            tell(callback, response);
        }
    }

    private static void tell(ApiCallback callback, ApiResponse response) {
        if (response.isSuccess()) {
            callback.onSuccess(response);
        } else {
            callback.onError(response);
        }
    }
}
