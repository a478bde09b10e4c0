/*
 * Shows an InMobi banner, sized to the whole display, after opening a countdown screen. configure
 * keeps the account id. loadAd builds GDPR extras from the stored consent status, initializes the
 * InMobi SDK and, once that succeeds, creates and loads a banner for the numeric placement key.
 * show opens CountdownActivity and, half a second later, adds the banner to a FrameLayout tagged
 * "frame" in whichever activity is current. Banner events go through one shared listener, and
 * closing is reported when the banner is detached from its window.
 */
package com.drasavel.internal.adapter;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.internal.inmobiads.CountdownActivity;
import com.drasavel.model.AdData;

public class InMobiBannerAdapter extends BaseAdAdapter {

    /**
     * Only display, click and load results reach the base adapter. Dismiss, reward and
     * leave-application events are just logged, and the close is reported by attachBanner's detach
     * listener instead.
     */
    private BannerAdEventListener adListener = new BannerAdEventListener() {
        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            Log.d("####", "onAdDismissed");
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            Log.d("####", "onAdDisplayed");
            notifyOpened();
        }

        @Override
        public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            Log.d("####", "onRewardsUnlocked");
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            Log.d("####", "onUserLeftApplication");
        }
        @Override
        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            Log.d("####", "onAdClicked");
            notifyClicked();
        }
        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            Log.d("####", "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            // Every load failure is reported with code 0; the status message only goes to the log.
            notifyFailed(0);
        }

        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            Log.d("####", "onAdLoadSucceeded with bid " + adMetaInfo.getBid());
            notifyLoaded();
        }
    };
    /**
     * InMobi account id from configure, read by loadAd when it initializes the SDK.
     */
    private String appId;

    public InMobiBannerAdapter(AdData adData, AdAdapterListener listener) {
        super(adData, listener);
    }

    /**
     * Created only inside a successful init callback, so it stays null until a load's SDK init
     * succeeds.
     */
    private InMobiBanner banner;


    /**
     * Only stores the account id. Unlike the interstitial adapter, the consent extras are rebuilt
     * on every loadAd.
     */
    @Override
    public void configure(String token) {
        appId=token;
    }

    @Override
    public void show() {

        getActivity().startActivity(new Intent(getAppContext(), CountdownActivity.class));
        // A Handler made without a Looper argument binds to the calling thread's Looper, so show
        // must run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // After 500 ms the banner goes into whichever activity findCurrentActivity returns at that
        // moment. If there is none, nothing is attached and no notify call is made.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (findCurrentActivity() != null) {
                        View view  = findCurrentActivity().getWindow().getDecorView().getRootView();
                        attachBanner(view);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 500);
    }

    @Override
    protected void loadAd(String key) {
        JSONObject extras=new JSONObject();
        try {
            // 0: GDPR does not apply, 1: consent given, otherwise consent refused
            int consentStatus = ConsentPreferences.getInstance(getAppContext()).getStatus();
            // Status 0 gives gdpr "0" with consent available, and status 1 gives gdpr "1" with
            // consent available. Any other status, such as 2, gives gdpr "1" without consent.
            if(consentStatus==0) {
                extras.put("gdpr", "0");
                extras.put("gdpr_consent_available", true);
            } else {
                extras.put("gdpr", "1");
                if(consentStatus==1)extras.put("gdpr_consent_available", true);
                else extras.put("gdpr_consent_available", false);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }


        // Init runs on every load, with the activity as context and extras that reflect the
        // consent status at this moment.
        InMobiSdk.init(getActivity(), appId, extras, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                if (null != error) {
                    Log.e("###","InMobi SDK Initialization failed: "+error.getMessage());
                    notifyFailed(0);
                } else {
                    // Parsed inside the init callback, so a non-numeric key throws there rather
                    // than from loadAd itself.
                    long placementId = Long.parseLong(key);
                    banner = new InMobiBanner(getAppContext(), placementId);
                    banner.setListener(adListener);
                    banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
                    Point point = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                    banner.setGravity(Gravity.CENTER);
                    // The banner size is the full display size in pixels, for example 1080 by 2280
                    // on such a screen.
                    banner.setBannerSize(point.x, point.y);
                    banner.load();
                }
            }
        });

    }

    @Override
    public void destroy() {
        if (null != banner) {
            banner.destroy();
        }
    }

    /**
     * The root view must contain a FrameLayout tagged "frame", otherwise addView throws on null.
     * Moving child 0 to the front puts the existing first child above the newly added banner.
     * The banner is closed when it leaves the window, that is when the countdown screen closes.
     */
    private void attachBanner(View rootView) {
        FrameLayout frameLayout = (FrameLayout) rootView.findViewWithTag("frame");
        banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                notifyClosed();
            }
        });
        frameLayout.addView(banner);
        frameLayout.getChildAt(0).bringToFront();
    }

}
