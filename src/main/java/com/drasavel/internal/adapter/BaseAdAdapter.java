/*
 * Shared base for per-network interstitial adapters. start stores a weak reference to the activity
 * and then, on the UI thread, sets the ad unit, calls configure with the config's app id and calls
 * loadAd with the unit id. Subclasses answer through the notify methods, which forward the stored
 * adUnit to the listener when it is not null and log some events. getActivity and getAppContext
 * both read the stored reference, so they depend on start having run. findCurrentActivity reaches
 * an unpaused activity through reflection.
 */
package com.drasavel.internal.adapter;

import android.app.Activity;
import android.content.Context;

import logging.Logger;

import com.drasavel.model.AdData;
import com.drasavel.model.AdUnit;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Base for one network's interstitial. Subclasses implement loadAd, show and destroy, and report
 * events through the notify methods, which pass the current adUnit to the listener.
 */
public abstract class BaseAdAdapter {

    private Logger log = Logger.getLogger(getClass());

    /**
     * Set inside the UI-thread task in start, before configure runs, so notify calls made before
     * that pass null.
     */
    protected AdUnit adUnit;
    private final AdAdapterListener listener;

    private final AdData config;
    /**
     * Held weakly so the adapter does not keep the activity alive. It is set by start.
     */
    private WeakReference<Activity> activityRef;

    BaseAdAdapter(AdData config, AdAdapterListener listener) {
        this.listener = listener;
        this.config = config;

    }

    final void notifyClosed() {
        if (listener != null) {
            listener.onClosed(adUnit);
        }
    }

    final void notifyLoaded() {
        if (listener != null) {
            listener.onLoaded(adUnit);
        }
        log.log(38, "ad loaded");

    }

    final void notifyOpened() {

        if (listener != null) {
            // The network id is passed as text; for example, a networkId of 7 reaches the listener
            // as "7".
            listener.onOpened(adUnit, String.valueOf(config.networkId));
        }
        log.log(39, "ad opened");

    }

    final Activity getActivity() {
        // start must run first, because activityRef is null until then. This returns null once the
        // activity has been collected.
        return activityRef.get();
    }

    // Looks up the first non-paused activity through ActivityThread reflection
    Activity findCurrentActivity() {
        // Reads the activity records map from the current ActivityThread and returns the activity
        // of the first record whose paused flag is false. The map's iteration order decides which
        // one wins when several qualify. A reflection failure, or finding no unpaused record,
        // yields null.
        Class activityThreadClass;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            if (activities == null) return null;
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pauseField = activityRecordClass.getDeclaredField("paused");
                pauseField.setAccessible(true);
                if (!pauseField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    final Context getAppContext() {
        // Null before start has run. After that, the activity must still be alive for its
        // application context to be read.
        return activityRef != null ? activityRef.get().getApplicationContext() : null;
    }


    /**
     * Listener for events
     */
    public interface AdAdapterListener {

        /**
         * fired when clicked
         */
        void onClicked(AdUnit adUnit);

        /**
         * fired when loaded
         */
        void onLoaded(AdUnit adUnit);

        /**
         * fired when closed
         */
        void onClosed(AdUnit adUnit);

        /**
         * fired when failed
         */
        void onFailed(AdUnit adUnit);

        void onOpened(AdUnit adUnit, String adNetwork);
    }

    /**
     * @return configuration for adapter
     */
    public AdData getConfig() {
        return config;
    }

    /**
     * The activity must still be reachable here, because the UI-thread post goes through it.
     * configure always runs before loadAd. An exception from either is printed and is not
     * reported to the listener.
     */
    public final void start(WeakReference<Activity> activityWeakReference, final com.drasavel.model.AdUnit unit) {
        // Stored before posting, so getActivity and getAppContext work inside configure and
        // loadAd.
        this.activityRef = activityWeakReference;
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set on the UI thread just before configure, so every later notify call
                    // carries this unit.
                    adUnit = unit;
                    configure(config.appId);
                    loadAd(unit.unitId);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Does nothing by default. Adapters that need the app id override it.
     */
    protected void configure(String data) {

    }

    protected abstract void loadAd(String code);

    public abstract void show();

    public abstract void destroy();


    final void notifyClicked() {
        if (listener != null) {
            listener.onClicked(adUnit);
        }

    }

    /**
     * The code goes only into the log. The listener's onFailed receives the unit and no code.
     */
    final void notifyFailed(int errorMessage) {
        if (listener != null) {
            listener.onFailed(adUnit);
        }
        log.log(41, getClass().getName() + " ad failed | " + errorMessage);

    }

}
