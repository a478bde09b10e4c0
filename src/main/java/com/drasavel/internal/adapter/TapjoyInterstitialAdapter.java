/*
 * Loads and shows a Tapjoy placement. configure stores the SDK key. loadAd sets the Tapjoy consent
 * from the stored status, connects with that key and, on success, requests the named placement
 * through requestPlacement. The placement's listener reports loaded only when content is ready and
 * fails when the request fails or returns no content. It passes show, dismiss and click events to
 * the base adapter.
 */
package com.drasavel.internal.adapter;

import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

public class TapjoyInterstitialAdapter extends BaseAdAdapter {

    private String sdkKey;
    private TJPlacement placement;

    public TapjoyInterstitialAdapter(AdData adData, AdAdapterListener listener) {
        super(adData, listener);
    }

    @Override
    @Deprecated
    protected void configure(String token) {
        sdkKey = token;
    }

    public void requestPlacement(String placementName){
            // The activity is set on every request, so Tapjoy gets the activity that is current at
            // load time.
            Tapjoy.setActivity(getActivity());

            // placement is assigned before requestContent runs, so the callbacks below can read
            // the field.
            placement = Tapjoy.getPlacement(placementName, new TJPlacementListener() {
                @Override
                public void onContentReady(TJPlacement tjPlacement) {
                    notifyLoaded();
                }

                @Override
                public void onContentShow(TJPlacement tjPlacement) {
                    notifyOpened();
                }

                @Override
                public void onContentDismiss(TJPlacement tjPlacement) {
                    notifyClosed();
                }

                @Override
                public void onRequestSuccess(TJPlacement tjPlacement) {
                    Log.d("###","onRequestSuccess");
                    // A successful request is not yet a load. With content, loading is reported
                    // later by onContentReady; without it, the load fails with code 0.
                    if (!placement.isContentAvailable()) {
                        Log.d("###","No content available for placement " + placement.getName());
                        notifyFailed(0);
                    }
                }

                @Override
                public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                    notifyFailed(0);
                }

                @Override
                public void onClick(TJPlacement tjPlacement) {
                    notifyClicked();
                }

                @Override
                public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

                }

                @Override
                public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

                }
            });
            placement.requestContent();
    }

    @Override
    public void show() {
        // With no ready content, show reports a failure instead of displaying anything.
        if (placement.isContentReady()) {
            placement.showContent();
        } else
            notifyFailed(0);
    }

    @Override
    protected void loadAd(String placementName) {
        Hashtable<String, Object> map = new Hashtable<>();
        map.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");

        // Consent is "1" for every status except 2, so status 0 is sent as consent given.
        String consentValue = "1";

        // status 2: consent refused
        if(ConsentPreferences.getInstance(getAppContext()).getStatus() == 2)
            consentValue = "0";

        // Consent is set on Tapjoy's privacy singleton before each connect.
        TJPrivacyPolicy.getInstance().setUserConsent(consentValue);


        // sdkKey comes from configure, so configure must run before loadAd.
        Tapjoy.connect(getAppContext(), sdkKey, map, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                requestPlacement(placementName);
            }

            @Override
            public void onConnectFailure() {
                notifyFailed(0);
            }
        });
    }

    @Override
    public void destroy() {

    }
}
