/*
 * Checks the SDK's start-up and the refusals that come before it. The methods run in name order
 * because SDK state carries across them: a_ runs while nothing is initialized, b_ then initializes
 * from the game, and c_ runs with ZeeApplication as the application class. Each test that makes an
 * SdkHost stops it in a finally block, so the server and system property are released even when an
 * assertion fails.
 */
package com.telbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.jalrorel.game.AppRunner;
import com.telbevio.sdk.SdkCore;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.ZeeApplication;
import com.telbevio.sdk.ZeeBarType;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 1: the SDK starts, from the game (externalInitialize) or as the app's application class
 * (ZeeApplication); before that, every TelbeVio call fails. The SDK keeps its state in statics for
 * the whole class, so the methods run in name order.
 */
@RunWith(AppRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkStartTest {

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws IllegalStateException with exactly this message; any other
     * exception propagates and fails the test, and a normal return reaches fail, whose
     * AssertionError is not caught here.
     */
    private static void assertRefused(Call call) throws Exception {
        try {
            call.run();
            fail("called before initialization");
        } catch (IllegalStateException e) {
            assertEquals("TelbeVio SDK wan't properly initialized", e.getMessage());
        }
    }

    @Test
    public void a_everyCallBeforeInitializationThrows() throws Exception {
        SdkHost host = SdkHost.create();
        try {
            Activity game = host.game;
            assertRefused(() -> TelbeVio.createBar(game, ZeeBarType.TOP));
            assertRefused(() -> TelbeVio.createFlyerCard(game, android.R.id.content));
            assertRefused(() -> TelbeVio.sendPoints(1, 10));
            assertRefused(TelbeVio::getPoints);
            assertRefused(TelbeVio::isAuthorized);
            assertRefused(() -> TelbeVio.sendMoneyStatistics("p1", 1.5));
            assertRefused(() -> TelbeVio.displaySdkHomeScreen(game));
            // None of the refused calls reached the server.
            assertTrue(host.server.received.isEmpty());
            // getEntryActivityClass is the one call shown to work before initialization.
            assertSame(com.telbevio.sdk.activity.FeaturedOffersActivity.class, TelbeVio.getEntryActivityClass());
        } finally {
            host.stop();
        }
    }

    @Test
    public void b_externalInitializeTellsReady() throws Exception {
        SdkHost host = SdkHost.create();
        try {
            assertTrue(host.initialize());
            // The config request must be the first one the server sees.
            assertTrue(host.server.received.get(0).startsWith("/config "));
            assertTrue(SdkCore.getSettings().isLoaded());
            assertFalse(TelbeVio.isAuthorized());
        } finally {
            host.stop();
        }
    }

    @Test
    @Config(application = ZeeApplication.class)
    public void c_zeeApplicationInitializesTheSdk() {
        // With @Config the application object is a ZeeApplication, which leaves the SDK
        // initialized with itself as context and no externalInitialize call.
        ZeeApplication application = (ZeeApplication) RuntimeEnvironment.getApplication();
        assertSame(application, ZeeApplication.getInstance());
        assertSame(application, SdkCore.getContext());
        assertTrue(SdkCore.getInstance().wasInitialized());
    }
}
