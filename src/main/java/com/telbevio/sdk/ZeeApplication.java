package com.telbevio.sdk;

import android.app.Application;
import android.util.Log;

/**
 * Global application class.
 * You may use it directly inside your project or extend it.
 *
 * @see TelbeVio
 */
public class ZeeApplication extends Application {

    private static ZeeApplication instance;

    private TelbeVio.SdkInitializer sdkInitializer;

    /**
     * The running application object, or null when the app's application class is another one.
     */
    public static ZeeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initialization runs as soon as the application is created, so any later TelbeVio
        // factory call passes its initialization check. No listener is passed, so no completion
        // callback is received here.
        sdkInitializer = SdkCore.getInstance().initialize(getApplicationContext(), null);
    }

    /**
     * Get TelbeVio SDK settings.
     * @return A {@link SdkSettings} object containing SDK settings
     */
    public static SdkSettings getSettings() {
        return SdkCore.getSettings();
    }

    /**
     * Get TelbeVio SDK version.
     * @return A string that contains SDK version
     */
    public static String getSdkVersion() {
        return SdkCore.getSdkVersion();
    }

    /**
     * Get TelbeVio SDK unique application id.
     * @return A string that contains TelbeVio App's id
     */
    public static String getAppId() {
        return SdkCore.getAppId();
    }

    /**
     * Get TelbeVio server url.
     * @return A string containing TelbeVio's server link
     */
    public static String getServerUrl() {
        return SdkCore.getServerUrl();
    }

    @Override
    public void onLowMemory() {
        Log.e("ZeeApplication", "onLowMemory has occured");

        super.onLowMemory();
        // The initializer is assigned only in onCreate, which the platform runs before this
        // callback, so the field is set by the time it is used here.
        sdkInitializer.onLowMemory();
    }

}
