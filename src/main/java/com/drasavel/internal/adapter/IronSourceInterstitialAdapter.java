/*
 * Adapts IronSource demand-only interstitials to the base adapter. configure initializes the SDK
 * and sets consent. loadAd registers this adapter under its instance id and starts a load, and
 * show displays by that id. A static concurrent map from instance id to adapter is shared by all
 * instances, so the one global listener can route each callback to the adapter whose id it names;
 * destroy drops that mapping.
 */
package com.drasavel.internal.adapter;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.concurrent.ConcurrentHashMap;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

public final class IronSourceInterstitialAdapter extends BaseAdAdapter {

    private String placementId = null;

    /**
     * Keyed by instance id. If a second adapter loads the same id, it overwrites the first, and
     * callbacks for that id then reach only the later adapter.
     */
    private static final ConcurrentHashMap<String, IronSourceInterstitialAdapter> ADAPTERS = new ConcurrentHashMap<>();

    public IronSourceInterstitialAdapter(AdData data, AdAdapterListener listener) {
        super(data, listener);
    }

    @Override
    public void configure(String appKey) {
        // Initializes demand-only mode for the interstitial unit only, using the configure
        // argument as the app key.
        IronSource.initISDemandOnly(getAppContext(), appKey, IronSource.AD_UNIT.INTERSTITIAL);

        // status 2: consent refused
        if (ConsentPreferences.getInstance(getAppContext()).getStatus() == 2 ){
            IronSource.setConsent(false);
        }else {
            IronSource.setConsent(true);
        }
        IronSource.setMediationType("test");
    }

    @Override
    public void show() {
        // Relies on the id stored by loadAd, so show needs an earlier load on this adapter.
        IronSource.showISDemandOnlyInterstitial(placementId);
    }

    @Override
    protected void loadAd(String key) {
        // Stored before loading because show shows by this same id.
        placementId = key;
        ADAPTERS.put(key, this);

        // This listener is set statically on IronSource, so each load replaces the previous one.
        // Callbacks are routed by the instance id argument s to the adapter that loaded it.
        IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {
            @Override
            public void onInterstitialAdReady(String s) {
                Log.d("###","onInterstitialAdReady");
                // A null lookup means the id was never registered or was destroyed, and then the
                // callback is dropped without notifying anyone.
                IronSourceInterstitialAdapter a = ADAPTERS.get(s);
                if (a != null) a.notifyLoaded();
            }

            @Override
            public void onInterstitialAdLoadFailed(String s, IronSourceError ironSourceError) {
                Log.d("###","onInterstitialAdLoadFailed "+" error="+ironSourceError.getErrorMessage());
                IronSourceInterstitialAdapter a = ADAPTERS.get(s);
                // Load failures and show failures both report code 0, so the receiver cannot tell
                // them apart.
                if (a != null) a.notifyFailed(0);
            }

            @Override
            public void onInterstitialAdOpened(String s) {
                Log.d("###","onInterstitialAdOpened");
                IronSourceInterstitialAdapter a = ADAPTERS.get(s);
                if (a != null) a.notifyOpened();
            }

            @Override
            public void onInterstitialAdClosed(String s) {
                Log.d("###","onInterstitialAdClosed");
                IronSourceInterstitialAdapter a = ADAPTERS.get(s);
                if (a != null) a.notifyClosed();
            }

            @Override
            public void onInterstitialAdShowFailed(String s, IronSourceError ironSourceError) {
                Log.d("###","onInterstitialAdShowFailed error");
                IronSourceInterstitialAdapter a = ADAPTERS.get(s);
                if (a != null) a.notifyFailed(0);
            }

            @Override
            public void onInterstitialAdClicked(String s) {
                IronSourceInterstitialAdapter a = ADAPTERS.get(s);
                if (a != null) a.notifyClicked();
            }
        });

        // Loads against the current activity, so getActivity() must be non-null when loadAd runs.
        IronSource.loadISDemandOnlyInterstitial(getActivity(), placementId);
    }

    @Override
    public void destroy() {
        // The two-argument remove deletes the entry only while it still maps to this adapter. For
        // example, if adapter B has since loaded the same id, destroying A leaves B's mapping in
        // place.
        if (placementId != null) ADAPTERS.remove(placementId, this);
    }
}
