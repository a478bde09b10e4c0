package sg.bigo.ads;

import android.content.Context;

import sg.bigo.ads.api.AdConfig;
import standin.PlainAdService;

/** Stand-in for the Bigo Ads SDK (plain ad service standin.PlainAdService, no real ads): consent and start. */
public final class BigoAdSdk {

    public interface InitListener {
        void onInitialized();
    }

    /**
     * Consent is dropped here; Bigo records it.
     */
    public static void setUserConsent(Context context, ConsentOptions option, boolean consent) {
    }

    public static void initialize(Context context, AdConfig config, final InitListener listener) {
        PlainAdService.post(listener::onInitialized);
    }
}
