package com.telbevio.sdk;

/**
 * The app's settings: <code>{gamesEnabled, modules[], ads{enabled,ready,blocked,tracking}}</code>;
 * the result is that JSONObject (read by {@link SdkSettings}).
 */
class ConfigRequest extends ApiRequest {

    /**
     * No parse override, so the result is the answer object itself.
     */
    @Override
    public String getPath() {
        return "config";
    }
}
