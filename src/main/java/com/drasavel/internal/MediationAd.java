/*
 * Runs ad mediation from a server config: the constructor sets up the API, builds one adapter per
 * network that has units, and posts a ready notice. cache() with an Activity starts a
 * NetworkSelectionTask on the worker pool, which starts adapters, waits on a latch that their load
 * and fail callbacks count down, then retries or asks the server to select among the loaded units.
 * A successful select stores the choice and marks the ad CACHED, so that show() can display
 * through the first selected network's adapter. Listener notices always go through the main
 * executor.
 */
package com.drasavel.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drasavel.internal.adapter.AdColonyAdapter;
import com.drasavel.internal.adapter.AdColonyRewardedAdapter;
import com.drasavel.internal.adapter.AdmobAdapter;
import com.drasavel.internal.adapter.AppLovinAdapter;
import com.drasavel.internal.adapter.BaseAdAdapter;
import com.drasavel.internal.adapter.BigoAdapter;
import com.drasavel.internal.adapter.FairBidAdapter;
import com.drasavel.internal.adapter.IronSourceInterstitialAdapter;
import com.drasavel.internal.adapter.HyBidInterstitialAdapter;
import com.drasavel.internal.adapter.SmaatoAdapter;
import com.drasavel.internal.adapter.SmartAdapter;
import com.drasavel.internal.adapter.TapjoyInterstitialAdapter;
import com.drasavel.internal.adapter.TopOnAdapter;
import com.drasavel.internal.adapter.UnityInterstitialAdapter;
import com.drasavel.internal.adapter.VungleInterstitialAdapter;
import com.drasavel.internal.adapter.VungleRewardedAdapter;
import com.drasavel.internal.adapter.YandexAdapter;
import com.drasavel.internal.consent.ConsentActivity;
import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.MediationConfig;
import com.drasavel.model.AdData;
import com.drasavel.model.AdResponse;
import com.drasavel.model.AdUnit;
import com.drasavel.model.ApiResponse;
import com.drasavel.model.Empty;
import com.drasavel.model.EventLog;
import com.drasavel.model.SelectedNetworks;
import com.drasavel.networking.ApiCallback;
import com.drasavel.networking.ApiConfig;
import com.drasavel.networking.ApiService;

import logging.Logger;
import requests.ClickRequest;
import requests.ImpressionRequest;
import requests.SelectRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Mediation controller. Implements the expected flow of caching and showing an ad.
 */

public class MediationAd extends BaseAdController {

    /**
     * Holds the server's pick from the select request; networkIds.get(0) is the network that
     * show() uses. It is set to null when select fails.
     */
    private SelectedNetworks selected;
    /**
     * Holds the current selection task. Adapter callbacks go to whatever task this field holds
     * when they fire, so callbacks that arrive after a retry has replaced it count down the new
     * task's latch.
     */
    private NetworkSelectionTask selectionTask;
    Logger logger2 = Logger.forClass(this.getClass());

    private MediationConfig config;

    /**
     * Keyed by network id, so put keeps at most one adapter per network. It is a concurrent map
     * because selection threads read it while update() may clear and refill it.
     */
    private final ConcurrentHashMap<Integer, BaseAdAdapter> adapters;

    /**
     * Set by the select callback's onUpdatePending and consumed by the next onOpened. It is
     * volatile because it is written and read on different threads.
     */
    private volatile boolean updatePending;


    /**
     * The debug flag is on only when config.debug equals 1. createAdapters also posts a notice to
     * the main thread, which reaches whatever listener is set by the time it runs.
     */
    MediationAd(AdResponse response) {
        this.config = response.getConfig();
        this.adapters = new ConcurrentHashMap<>();
        ApiConfig.init(config.host, config.debug == 1);
        createAdapters(config);
    }

    @Override
    public boolean isAdLoaded() {
        // These branches only log the first failing condition. The result comes from the combined
        // check below: state CACHED with selected ids [18] returns true, while a null selected
        // returns false in any state.
        if (selected == null){
            logger2.debug("error = Selected == null");
        }else if (!(selected.networkIds.size() > 0)){
            logger2.debug("error = Selected networks size is 0");
        }else if (!isCached()){
            logger2.debug("error = not cached");
        }else{
            logger2.debug("ad is not loaded");

        }

        return isCached() && selected != null && selected.networkIds.size() > 0;

    }

    @Override
    public void show() {
        // Does nothing unless the state is CACHED. When the first selected id has no adapter, the
        // state drops to IDLE and an event is sent instead, so cache() would then start a new
        // selection.
        if (isCached()) {
            Integer networkId = selected.networkIds.get(0);
            if (adapters.containsKey(networkId)) {
                // SHOWING is set before the adapter shows. A cache() call during display falls to
                // the default branch of the switch and may start a new selection.
                setState(AdState.SHOWING);
                logger2.debug("showing");
                logger2.event(55,"showing");
                adapters.get(networkId).show();
            } else {
                setState(AdState.IDLE);
                EventLog.send(2,
                        String.format("Bad %s network id", networkId));
            }
        }
    }

    /**
     * Read {@link InputStream} and return in {@link String} value.
     *
     * @param stream to be read.
     * @return string for this inputStream.
     */
    private static String readStream(InputStream stream) {
        // Reads 1024-byte chunks until read returns -1, appending each chunk as text. If a read
        // fails it returns null rather than the partial text.
        byte[] buffer = new byte[1024];
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = new BufferedInputStream(stream);
        int readBytes;
        try {
            while ((readBytes = inputStream.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, readBytes));
            }
        } catch (IOException e) {
            return null;
        }

        return sb.toString();
    }

    @Override
    public void cache(Object object) {
        // In CACHED the cached notice is sent again, and in CACHING the call is ignored so only
        // one selection runs. Every other state (IDLE, READY, SHOWING) starts a selection, but
        // only when given an Activity; otherwise only the log line runs.
        switch (getState()) {
            case AdState.CACHED:
                executors.getMainExecutor().execute(cachedCallback());
                logger2.debug("cached");
                logger2.event(54,"cached");
                break;
            case AdState.CACHING:
                logger2.debug("caching");
                logger2.event( 53, "caching" );
                break;
            default:
                if (object instanceof Activity) {
                    // CACHING is set before the task is built, so a repeated cache() is ignored
                    // while selection runs. If the constructor throws because there are no
                    // adapters, the state goes back to IDLE and the listener gets the failure.
                    setState(AdState.CACHING);

                    try {
                        // Attempt index 0 means each network tries the first unit in its list.
                        selectionTask = new NetworkSelectionTask((Activity) object, 0);
                        executors.getWorkerExecutor().execute(selectionTask);
                    } catch (Throwable throwable) {
                        logger2.debug(throwable.getMessage());
                        setState(AdState.IDLE);
                        executors.getMainExecutor().execute(failedCallback(throwable));
                    }
                }
                logger2.debug("Cache, state = " + getState());
        }
    }

    @Override
    public void requestConsent(final Object context, final boolean force, final ConsentCallback callback) {
        // Returns quietly for a null or non-Context argument, and the callback is never invoked.
        if (context == null || !(context instanceof Context)) {
            return;
        }
        final ConsentPreferences prefs = ConsentPreferences.getInstance((Context)context);
        // The publisher id for the query defaults to "1" and is replaced by a matching network's
        // publisherId. If scanning throws, the value found so far is kept.
        String pubs = "1";
        try {
            List<AdData> units = config.networks;
            pubs = "1";
            for (int i = 0; i < units.size(); i++) {
                if ("1".equals(units.get(i).networkId)) {
                    pubs = units.get(i).publisherId;
                }
            }
        } catch (Exception e) {
            // keep the value found so far
        }
        final String finalPubs = pubs;

        // The lookup runs on the worker pool, off the caller's thread.
        executors.getWorkerExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Returns early only when force is true and a non-zero status is already stored.
                // With force false, the lookup always runs.
                if (prefs.getStatus() != 0 && force) {
                    return;
                }
                try {
                    URL url = new URL(ApiConfig.url("https://adservice.google.com/getconfig/pubvendors?pubs=" + finalPubs));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    // A non-200 reply records status 1 without asking the user. A 200 body without
                    // the region key changes nothing and calls no callback.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String response = readStream(urlConnection.getInputStream());
                        urlConnection.disconnect();

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("is_request_in_eea_or_unknown")) {
                            // A false region flag records status 1 directly. A true one starts
                            // ConsentActivity with NEW_TASK, which Android requires when the
                            // context is not an Activity, and reports that the form opened.
                            if (!jsonObject.getBoolean("is_request_in_eea_or_unknown")) {
                                prefs.setStatus(1);
                            } else {
                                Intent intent = new Intent((Context)context, ConsentActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ((Context)context).startActivity(intent);
                                callback.onConsentFormOpened();
                            }
                        }
                    } else {
                        prefs.setStatus(1);
                    }

                } catch (Exception e) {
                    // Any failure here, such as a bad URL, an I/O error or a body that cannot be
                    // parsed, is reported through callback.onError.
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    @Override
    public void setAdListener(AdListener listener) {
        // Sends the ready notice again to the new listener whenever adapters exist, since the
        // constructor's notice may have run before any listener was set.
        setListener(listener);
        if (adapters.size() > 0) {
            executors.getMainExecutor().execute(readyCallback());
        }
    }

    @Override
    public void update(AdResponse response) {
        // Destroys and drops all current adapters before building new ones from the new config.
        // createAdapters then posts a fresh notice, while state and selected keep their values.
        for (BaseAdAdapter adapter : adapters.values()) {
            adapter.destroy();
        }
        adapters.clear();
        this.config = response.getConfig();
        createAdapters(response.getConfig());
    }

    /**
     * Receives adapter events and forwards them to the selection task and the listener.
     */
    private BaseAdAdapter.AdAdapterListener adapterListener = new BaseAdAdapter.AdAdapterListener() {

        // Both load outcomes forward to the current task, where each one counts down the latch
        // once. These two callbacks are synchronized on the listener object, so they never
        // interleave.
        @Override
        public synchronized void onFailed(AdUnit unit) {
            selectionTask.onUnitFailed(unit);
        }

        @Override
        public void onClicked(AdUnit unit) {
            // Reports the click without waiting on the result, and the success body is ignored.
            // The listener is notified whatever the request's outcome.
            ApiService.call(new ClickRequest(Integer.valueOf(unit.id)))
                    .enqueue(new ApiCallback<Empty>() {
                        @Override protected void onSuccess(ApiResponse<Empty> returned,
                                Response<ApiResponse<Empty>> response) {
                        }
                    });
            executors.getMainExecutor().execute(clickedCallback());
        }

        @Override
        public synchronized void onLoaded(AdUnit unit) {
            selectionTask.onUnitCached(unit);
        }

        @Override
        public void onClosed(AdUnit unit) {
            // State stays SHOWING after close, and cache() treats that state like IDLE.
            EventLog.send(1, "ad closed");
            logger2.debug("close ad");
            executors.getMainExecutor().execute(closedCallback());
        }

        @Override
        public void onOpened(AdUnit unit, final String networkId) {
            // Reports an impression with the unit id and the network id that the adapter passes
            // in, without waiting on the result.
            ApiService.call(new ImpressionRequest(Integer.valueOf(unit.id),
                    Integer.valueOf(networkId)))
                    .enqueue(new ApiCallback<Empty>() {
                        @Override protected void onSuccess(ApiResponse<Empty> returned,
                                Response<ApiResponse<Empty>> response) {
                            // Do Nothing;
                        }
                    });
            executors.getMainExecutor().execute(openedCallback());
            // An update flagged during select is applied at the next open, as a dismissed notice
            // on the main thread.
            if (updatePending) {
                updatePending = false;
                executors.getMainExecutor().execute(dismissedCallback());
                logger2.debug("update after select");
            }
        }
    };

    /**
     * This process simply cache all adapters. Task will wait for the configured timeout
     * to give chance to cache.
     */
    public class NetworkSelectionTask implements Runnable {

        /**
         * Sized to the adapter count. It is counted down once per adapter: on load, on failure, or
         * at once when a network has no unit for this attempt.
         */
        private CountDownLatch latch;
        /**
         * Picks which entry of each network's unit list to try, and grows by one on each retry.
         */
        private int attemptIndex;
        /**
         * Weak, so a pending selection does not keep the Activity alive. A retry passes
         * activityRef.get(), which may be null by then.
         */
        private WeakReference<Activity> activityRef;

        /**
         * Each task has its own cached pool, so all adapters start in parallel and a slow start
         * does not hold up the others.
         */
        private ExecutorService executor = Executors.newCachedThreadPool();

        /**
         * Holds the unit ids, not network ids, of units that loaded; this list is what the select
         * request sends.
         */
        private CopyOnWriteArrayList<Integer> readyAdapters = new CopyOnWriteArrayList<>();

        private NetworkSelectionTask(Activity activity, int attemptIndex) throws Throwable {
            this.attemptIndex = attemptIndex;
            this.activityRef = new WeakReference<>(activity);
            // Failing here lets cache() report failure at once instead of starting a selection
            // with nothing to wait for.
            if (adapters == null|| adapters.isEmpty()) {
                throw new Throwable("Adapters is null");
            }
            latch = new CountDownLatch(adapters.size());
        }

        private synchronized AdUnit getUnitForNetwork(Integer id) {
            List<AdUnit> units = MediationAd.this.config.getUnits(id);
            // Returns null when a network has fewer than attemptIndex + 1 units. For example, at
            // attempt 2 a network with two units yields null and counts as failed.
            if (units != null && units.size() > attemptIndex) {
                return units.get(attemptIndex);
            } else {
                return null;
            }
        }

        public synchronized void onUnitCached(AdUnit unit) {
            logger2.debug(unit.name + " unit cached");
            readyAdapters.add(Integer.valueOf(unit.id));
            latch.countDown();
            logger2.debug("latch count " + latch.getCount());
        }

        public synchronized void onUnitFailed(AdUnit unit) {
            logger2.debug(unit.name + " unit failed");
            latch.countDown();
            logger2.debug("latch count " + latch.getCount());
        }

        @Override
        public void run() {

            // Networks without a unit for this attempt count down at once. Others are started on
            // the task's pool and count down later through onLoaded or onFailed.
            for (final Map.Entry<Integer, BaseAdAdapter> entry : adapters.entrySet()) {
                final AdUnit unit = getUnitForNetwork(entry.getKey());
                if (unit == null) {
                    logger2.debug(entry.getKey() + " network failed");
                    latch.countDown();
                } else {
                    logger2.debug(entry.getKey() + " try to cache");
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            entry.getValue().start(activityRef, unit);
                        }
                    });
                }
            }

            /*
             * Wait for the adapters, at most the configured number of seconds
             */
            try {
                // Returns as soon as every adapter has reported, or after cacheTimeout seconds.
                // Example: with three adapters and a timeout of 10, if two load within 2 s and one
                // stays silent, selection proceeds at 10 s with two units. An interrupt is logged
                // and treated like a timeout.
                latch.await(config.cacheTimeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            logger2.debug("select with " + readyAdapters.size() + " units");

            if (readyAdapters.isEmpty()) {
                try {
                    // Retries while attemptIndex < max. With max 2, attempts 0, 1 and 2 run, three
                    // in total, before the failure is reported.
                    if (attemptIndex < config.getMaxAttempts()) {
                        // The new task replaces selectionTask, so adapter callbacks now reach it.
                        // Its constructor throws if adapters became empty, and the catch below
                        // reports that as a failure.
                        selectionTask = new NetworkSelectionTask(activityRef.get(), ++attemptIndex);
                        executors.getWorkerExecutor().execute(selectionTask);
                    } else {
                        EventLog.send(8,
                                "Failed no ads to show");
                        executors.getMainExecutor().execute(failedCallback(new Throwable("Failed no ads to show")));
                    }
                } catch (Throwable throwable) {
                    logger2.debug(throwable.getMessage());
                    executors.getMainExecutor().execute(failedCallback(throwable));
                }
            } else {
                // The loaded unit ids go to the server, which picks the networks. State becomes
                // CACHED only on success, and only after selected is stored.
                ApiService.call(new SelectRequest(readyAdapters))
                        .enqueue(new ApiCallback<SelectedNetworks>() {
                            @Override protected void onSuccess(ApiResponse<SelectedNetworks> selectedNetworks,
                                    Response<ApiResponse<SelectedNetworks>> rawResponse) {
                                selected = selectedNetworks.data;
                                // The id is only checked and logged here; show() checks again
                                // whether it maps to an adapter.
                                Integer networkId = selected.networkIds.get(0);
                                logger2.debug("select handleSuccess networkId = " + networkId);
                                if (adapters.containsKey(networkId)) {
                                    BaseAdAdapter adapter = adapters.get(networkId);
                                    logger2.debug(adapter.getClass().getSimpleName() + " will be shown");
                                } else {
                                    logger2.debug("select successful, but no network ids");
                                }
                                setState(AdState.CACHED);
                                executors.getMainExecutor().execute(cachedCallback());
                            }

                            @Override
                            public void onUpdate() {
                                executors.getMainExecutor().execute(dismissedCallback());
                            }

                            @Override
                            public void onUpdatePending() {
                                // Deferred, and applied at the next onOpened.
                                updatePending = true;
                            }

                            @Override public void onFailure(Call<ApiResponse<SelectedNetworks>> call, Throwable throwable) {
                                // Clearing selected makes isAdLoaded return false, and the state
                                // returns to IDLE when failedCallback runs on the main thread.
                                selected = null;
                                executors.getMainExecutor().execute(failedCallback(throwable));
                                logger2.debug("select failed " + throwable.getMessage());
                            }
                        });
            }
        }
    }

    private void checkConsentFlag(AdData adData) {
        if (adData.consentFlag != null) {
            adData.consentFlag.equals("1");
        }
    }

    /**
     * Maps each known network id to its adapter class and skips any id not listed. A repeated id
     * replaces the earlier adapter.
     */
    private void createAdapters(MediationConfig config) {
        for (AdData data : config.networks) {
            // A network with an empty unit list gets no adapter, so it never counts in a selection
            // latch.
            if (data.units.size() <= 0) {
                continue;
            }

            switch (data.networkId) {

                case 18:
                    adapters.put(data.networkId, new AdmobAdapter(data, adapterListener));
                    break;


                case 15:
                    adapters.put(data.networkId, new AdColonyAdapter(data, adapterListener));
                    break;

                case 29:
                    adapters.put(data.networkId, new AdColonyRewardedAdapter(data, adapterListener));
                    break;

                case 26:
                    adapters.put(data.networkId,
                            new VungleInterstitialAdapter(data, adapterListener));
                    break;

                case 28:
                    adapters.put(data.networkId,
                            new VungleRewardedAdapter(data, adapterListener));

                    break;
                case 25:
                    adapters.put(data.networkId, new UnityInterstitialAdapter(data, adapterListener));
                    break;
                case 50:
                    adapters.put(data.networkId, new AppLovinAdapter(data, adapterListener));
                    break;
                case 30:
                    adapters.put(data.networkId, new TapjoyInterstitialAdapter(data, adapterListener));
                    break;

                case 14:
                    adapters.put(data.networkId, new IronSourceInterstitialAdapter(data, adapterListener));

                    break;

                case 17:
                    adapters.put(data.networkId, new HyBidInterstitialAdapter(data, adapterListener));
                    break;

                case 48:
                    adapters.put(data.networkId, new SmaatoAdapter(data, adapterListener));
                    break;
                case 10:
                    adapters.put(data.networkId, new TopOnAdapter(data, adapterListener));
                    break;
                case 7:
                    adapters.put(data.networkId, new FairBidAdapter(data, adapterListener));
                    break;
                case 8:
                    adapters.put(data.networkId, new SmartAdapter(data, adapterListener));
                    break;
                case 13:
                    adapters.put(data.networkId, new BigoAdapter(data, adapterListener));
                    break;
                case 54:
                    adapters.put(data.networkId, new YandexAdapter(data, adapterListener));
                default: break;
            }
        }

        // Posts the ready notice when at least one adapter exists, and the left-application notice
        // when none do.
        executors.getMainExecutor().execute(adapters.size() > 0
                ? readyCallback() : leftApplicationCallback());
    }
}
