package com.telbevio.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Starts the SDK: reads the app id (manifest meta-data {@value #APP_ID_KEY}, else the package
 * name) and the server URL (system property {@value #SERVER_PROPERTY}), and downloads the
 * settings. Holds the application context.
 */
public final class SdkCore implements TelbeVio.SdkInitializer {

    public static final String APP_ID_KEY = "com.telbevio.sdk.APP_ID";

    public static final String SERVER_PROPERTY = "telbevio.server";

    private static final String SDK_VERSION = "1.0";

    private static final SdkCore instance = new SdkCore();

    private static final SdkSettings settings = new SdkSettings();

    private volatile Context context;

    private volatile String appId;

    private volatile boolean initialized;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return instance;
    }

    /**
     * Starts the SDK. It counts as initialized from here on; the listener, if any, hears on the main
     * thread whether the settings could be downloaded.
     */
    public TelbeVio.SdkInitializer initialize(Context context,
                                              final TelbeVio.OnSdkInitializerListener listener) {
        // The application context outlives any screen; the given context is kept only when it has
        // none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appId = readAppId(this.context);
        // Set before the config request, so wasInitialized is true while the settings are loading
        // and even if they fail.
        initialized = true;
        // The request manager is set up before the config request is executed on it.
        RequestManager.init();
        ConfigRequest request = new ConfigRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Both outcomes go to settings, so callbacks waiting there are always answered.
                settings.onLoaded(response);
                if (listener != null) {
                    listener.onSdkInitCompleted(true);
                }
            }

            @Override
            public void onError(ApiResponse response) {
                settings.onLoaded(response);
                if (listener != null) {
                    listener.onSdkInitCompleted(false);
                }
            }
        });
        RequestManager.getInstance().execute(request);
        return this;
    }

    private static String readAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(APP_ID_KEY) != null) {
                // String.valueOf, because a numeric meta-data value comes back as a number rather
                // than a String.
                return String.valueOf(metaData.get(APP_ID_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to the package name
        }
        // Reached when the meta-data or the key is missing, or the package is not found.
        return context.getPackageName();
    }

    @Override
    public boolean wasInitialized() {
        return initialized;
    }

    /**
     * Drops cached user data that can be fetched again.
     */
    @Override
    public void onLowMemory() {
        // Only the ApiClient cache is dropped; settings and config stay.
        ApiClient.getInstance().clearCache();
    }

    public static Context getContext() {
        return instance.context;
    }

    public static SdkSettings getSettings() {
        return settings;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getAppId() {
        return instance.appId;
    }

    /**
     * The server the SDK talks to, from the system property {@value #SERVER_PROPERTY}; null when
     * not set (every request then fails as offline).
     */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        // Only one trailing slash is removed, so paths can be joined after a "/".
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
