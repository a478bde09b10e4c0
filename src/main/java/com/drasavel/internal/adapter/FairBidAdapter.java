package com.drasavel.internal.adapter;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.user.UserInfo;
import java.util.concurrent.ConcurrentHashMap;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

/**
 * Uses the static interstitial calls keyed by placement id. loadAd stores the id for later use by
 * show.
 */
public class FairBidAdapter extends BaseAdAdapter {


    public FairBidAdapter(AdData config, AdAdapterListener listener) {
        super(config, listener);

    }

    private String placementId;

    private static final ConcurrentHashMap<String, FairBidAdapter> ADAPTERS = new ConcurrentHashMap<>();

    @Override
    protected void configure(String data) {
        boolean result;
        // Only status 1 counts as consent. Every other value, including 2, sends false for both
        // GDPR and LGPD.
        int consent = ConsentPreferences.getInstance(getAppContext()).getStatus();
        if (consent == 1)
            result = true;
        else
            result = false;

        UserInfo.setGdprConsent(result, getAppContext());
        UserInfo.setLgpdConsent(result, getAppContext());

        FairBid.Settings.setMuted(true);

        FairBid fairBid = FairBid.configureForAppId(data);
        // Automatic requesting is turned off, so ads are fetched only by the request call in
        // loadAd.
        fairBid.disableAutoRequesting();
        fairBid.start(getActivity());

    }

    @Override
    public void show() {
        // placementId is null until loadAd has run. An unavailable ad reports failure code 1.
        if (Interstitial.isAvailable(placementId))
            Interstitial.show(placementId, getActivity());
            else
                notifyFailed(1);
    }


    @Override
    protected void loadAd(final String code) {
        this.placementId = code;
        ADAPTERS.put(code, this);


        // Add FairBid listeners; the listener is set statically, so callbacks are routed by the
        // placement id to the adapter that loaded it.
        Interstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onShow(String id, ImpressionData data) {
                FairBidAdapter a = ADAPTERS.get(id);
                if (a != null) a.notifyOpened();
            }

            @Override
            public void onShowFailure(String id, ImpressionData impressionData) {
                FairBidAdapter a = ADAPTERS.get(id);
                if (a != null) a.notifyFailed(0);
            }

            @Override
            public void onAvailable(String id) {
                FairBidAdapter a = ADAPTERS.get(id);
                if (a != null) a.notifyLoaded();
            }

            @Override
            public void onUnavailable(String id) {
                FairBidAdapter a = ADAPTERS.get(id);
                if (a != null) a.notifyFailed(0);
            }

            @Override
            public void onClick(String id) {
                FairBidAdapter a = ADAPTERS.get(id);
                if (a != null) a.notifyClicked();
            }

            @Override
            public void onHide(String id) {
                FairBidAdapter a = ADAPTERS.get(id);
                if (a != null) a.notifyClosed();
            }

            @Override
            public void onRequestStart(String s, String s1) {

            }
        });

        // Request the interstitial
        Interstitial.request(placementId);
    }

    @Override
    public void destroy() {
        if (placementId != null) ADAPTERS.remove(placementId, this);
    }



}
