package com.telbevio.sdk;

import android.os.Handler;
import android.os.Looper;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The site (region) the app's data comes from, as the server's settings name it, and the views
 * that show that data ({@link RefreshListener}s, held weakly), told to refresh when it changes.
 * Also sets the user's avatar.
 */
public final class RegionManager {

    private static final RegionManager instance = new RegionManager();

    /**
     * Weak keys: a listener nothing else refers to drops out without being removed, so the set
     * does not keep views alive.
     */
    private final Set<RefreshListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<RefreshListener, Boolean>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because it is written and read from different threads. It stays 1 until the
     * settings name another site.
     */
    private volatile int siteId = 1;

    private RegionManager() {
    }

    public static RegionManager getInstance() {
        return instance;
    }

    public int getSiteId() {
        return siteId;
    }

    /**
     * Takes the site id of the settings; listeners refresh when it changed.
     */
    void setSiteId(int newSiteId) {
        // An unchanged id refreshes nothing.
        if (newSiteId != siteId) {
            siteId = newSiteId;
            refreshAll();
        }
    }

    public void addRefreshListener(RefreshListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Tells every listener, on the main thread, to show its data again.
     */
    void refreshAll() {
        final ArrayList<RefreshListener> all;
        synchronized (listeners) {
            // Copied under the lock, so listeners can be added while the loop runs. The copy holds
            // them strongly until the post has run.
            all = new ArrayList<RefreshListener>(listeners);
        }
        // Posted even when called on the main thread, so listeners always run later, never inside
        // setSiteId.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RefreshListener listener : all) {
                    listener.requestRefresh();
                }
            }
        });
    }

    /**
     * Makes the server's image file fileId the user's avatar; the callback gets the avatar's URL
     * (String), which the bars then show too.
     */
    public void load(PersonalActivity activity, int fileId, ApiCallback callback) {
        AvatarRequest request = new AvatarRequest(fileId);
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }
}
