/*
 * Robolectric integration tests that run the ad library against a local MediationServer and check
 * the requests it logs. serve() builds a config with the config() and network() helpers, starts a
 * server that answers with it and points ApiConfig.server at that server. Each test then
 * initialises or caches ads and waits with await(), which keeps running the main looper until the
 * expected requests show up in server.received. stopServer() runs after every test, and also
 * inside serve(), so a server never outlives the config it was started with.
 */
package com.drasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import ads.Ad;
import com.drasavel.internal.DefaultAdFactory;
import com.drasavel.internal.consent.ConsentActivity;
import com.drasavel.internal.consent.ConsentLayout;
import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.networking.ApiConfig;
import com.drasavel.networking.ApiService;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.jalrorel.game.AppRunner;
import standin.MediationServer;
import standin.PlainAdService;

@RunWith(AppRunner.class)
public class LeisureIntegrationTest {

    private MediationServer server;
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String config(String networks) {
        return "{\"config\":{\"host\":\"https://mediation.example\",\"debug\":1,\"cacheTimeout\":5,"
                + "\"networks\":[" + networks + "]}}";
    }

    /**
     * Unit ids are built as networkId*10 + position + 1. For example, network(50, "max-unit")
     * gives unit 501, network(13, "bigo-slot") gives 131, and network(25, "null", "placement")
     * gives 251 and 252. The assertions on logged requests depend on these numbers.
     */
    private static String network(int id, String... units) {
        StringBuilder json = new StringBuilder("{\"networkId\":" + id + ",\"appId\":\"app" + id + "\",\"units\":[");
        for (int i = 0; i < units.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(id * 10 + i + 1)
                    .append("\",\"name\":\"n").append(id).append("\",\"unitId\":\"").append(units[i]).append("\"}");
        }
        return json.append("]}").toString();
    }

    /**
     * Stopping first matters because some tests call serve() several times, and each new server
     * replaces the one before it.
     */
    private void serve(String config) throws Exception {
        stopServer();
        server = new MediationServer(config);
        ApiConfig.server = server.address();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // Clearing the address means a later test cannot reach a server that has already stopped.
        ApiConfig.server = null;
    }

    private static Ad create() throws Exception {
        // The config is fetched synchronously with execute(). Idling the main looper afterwards
        // runs any work the factory posted, so it has finished before the ad is returned.
        Ad ad = new DefaultAdFactory().create(ApiService.config().execute().body());
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop makes at most 500 rounds of 20 ms, about ten seconds in all. Each round idles
        // the main looper because the library's callbacks are posted there. The final assertTrue
        // fails the test if the condition never became true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private long count(String prefix) {
        return server.received.stream().filter(r -> r.startsWith(prefix)).count();
    }

    /** As MG_HCVIEW.showCaramel does it, on the UI thread. */
    private void showCaramel() {
        shadowOf(Looper.getMainLooper()).idle();
        activity.runOnUiThread(() -> {
            if (LeisureIntegration.isLoaded()) {
                LeisureIntegration.showAds();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachesAnAdThatTheServersPickShowsAndCachesAgainAfterItCloses() throws Exception {
        serve(config(network(50, "max-unit") + "," + network(13, "bigo-slot")));
        LeisureIntegration.init(activity);
        await(LeisureIntegration::isLoaded);
        // The first load should take exactly one selection request.
        assertEquals(1, count("/select"));

        // The server picked in its config's order: AppLovin (50) shows unit 501. Meanwhile the
        // server gets a new config, Bigo first, which it flags in its next select answer.
        server.setConfig(config(network(13, "bigo-slot") + "," + network(50, "max-unit")));
        showCaramel();
        await(() -> server.received.contains("/impression {\"unitId\":501,\"networkId\":50}"));
        assertTrue(PlainAdService.tap());
        await(() -> server.received.contains("/click {\"unitId\":501}"));

        // The ad closes and a new one is cached; the flagged config is fetched and applied, and
        // the next ad comes from Bigo (13).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAdService.SHOW_MILLIS));
        // Once the ad has closed, the test waits for a second config fetch, a third select and a
        // newly cached ad together.
        await(() -> count("/config") == 2 && count("/select") == 3 && LeisureIntegration.isLoaded());
        showCaramel();
        await(() -> server.received.contains("/impression {\"unitId\":131,\"networkId\":13}"));

        // AppLovin's ad, still ready from the last round, counts once in the next selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAdService.SHOW_MILLIS));
        await(() -> count("/select") == 4 && LeisureIntegration.isLoaded());
        // reduce((a, b) -> b) keeps the last /select request that was logged.
        String select = server.received.stream().filter(r -> r.startsWith("/select")).reduce((a, b) -> b).get();
        // The first and last positions of "501" must match, so that unit appears only once in the
        // last selection. The request text is passed as the failure message.
        assertEquals(select, select.indexOf("501"), select.lastIndexOf("501"));
    }

    @Test
    public void triesTheNextUnitWhileNoNetworkIsReadyThenFails() throws Exception {
        // Unity takes "null" for no placement; AdMob has no SDK in the app: neither is ready.
        serve(config(network(25, "null", "placement") + "," + network(18, "a", "b", "c")));
        create().cache(activity);
        await(() -> count("/select") == 1);
        // Only unit 252 is sent, which shows that unit 251, whose placement is "null", was
        // skipped.
        assertTrue(server.received.contains("/select {\"units\":[252]}"));

        // Here every unit is unusable: both Unity units are "null" and AdMob has no SDK, so the
        // cache should fail without any selection.
        serve(config(network(25, "null", "null") + "," + network(18, "a")));
        Ad ad = create();
        FailureListener listener = new FailureListener();
        ad.setAdListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        ad.cache(activity);
        await(() -> listener.failed != null);
        // serve() replaced the server, so this count only covers requests made for this ad.
        assertEquals(0, count("/select"));
        assertFalse(ad.isAdLoaded());

        // a network the library has no adapter for: the listener hears of the failure at once
        serve(config(network(99, "x")));
        Ad unknown = create();
        FailureListener told = new FailureListener();
        unknown.setAdListener(told);
        shadowOf(Looper.getMainLooper()).idle();
        unknown.cache(activity);
        await(() -> told.failed != null);
        assertFalse(unknown.isAdLoaded());
    }

    @Test
    public void anUpdateWithOtherNetworksCachesFromTheNewConfig() throws Exception {
        serve(config(network(50, "max-unit")));
        LeisureIntegration.init(activity);
        await(LeisureIntegration::isLoaded);
        server.setConfig(config(network(13, "bigo-slot")));
        showCaramel();
        await(() -> server.received.contains("/impression {\"unitId\":501,\"networkId\":50}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlainAdService.SHOW_MILLIS));
        await(() -> count("/config") == 2 && LeisureIntegration.isLoaded());
        showCaramel();
        await(() -> server.received.contains("/impression {\"unitId\":131,\"networkId\":13}"));
    }

    @Test
    public void consentScreenStoresAgreedAndDeclined() {
        ConsentActivity agree = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        layout(agree).getAgreeButton().performClick();
        // As asserted here, status 1 is stored for agree and 2 for decline, and the activity
        // finishes either way.
        assertEquals(1, ConsentPreferences.getInstance(agree).getStatus());
        assertTrue(agree.isFinishing());

        ConsentActivity decline = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        layout(decline).getDeclineView().performClick();
        assertEquals(2, ConsentPreferences.getInstance(decline).getStatus());
        assertTrue(decline.isFinishing());
    }

    private static ConsentLayout layout(Activity activity) {
        // The consent layout is expected to be the first child of the activity's content view.
        return (ConsentLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static class FailureListener implements Ad.AdListener {
        /**
         * volatile makes a failure set on another thread visible to the await() polling on the
         * test thread.
         */
        volatile Throwable failed;

        @Override public void onAdFailed(Throwable cause) {
            failed = cause;
        }

        @Override public void onAdReady() {}
        @Override public void onAdCached() {}
        @Override public void onAdOpened() {}
        @Override public void onAdClicked() {}
        @Override public void onAdClosed() {}
        @Override public void onAdDismissed() {}
        @Override public void onAdLeftApplication() {}
    }
}
