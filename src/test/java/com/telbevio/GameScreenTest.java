package com.telbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorel.game.AppRunner;
import com.telbevio.sdk.ApiCallback;
import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.ApiResponse;
import com.telbevio.sdk.SdkCore;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.ZeeBarType;
import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;
import com.telbevio.sdk.activity.TestGameActivity;
import com.telbevio.sdk.ui.Banner;
import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.FlyerCard;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import standin.TelbeVioServer;

/**
 * What a game puts on its own screen with the rewards SDK, against the local server
 * stand-in: the bars, the points API, the flyer card, the web banner card, card statistics and the
 * SDK's test screen, each driven by taps on the views the SDK binds.
 */
@RunWith(AppRunner.class)
@Config(shadows = GameScreenTest.RealViewAnimator.class)
public class GameScreenTest {

    /**
     * Robolectric's own ViewAnimator shadow keeps a displayed index of its own that does not wrap
     * like the platform's (a card's first added view then leaves the flipper on an index past its
     * last child), so the flyer card runs on the platform's ViewAnimator code.
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /**
     * Started anew in setUp; its server is the one the SDK talks to unless serve swaps it.
     */
    private SdkHost host;
    /**
     * Set only by serve and null otherwise; tests that call serve check this server's stats and
     * received lists instead of the host's.
     */
    private TelbeVioServer other;
    /**
     * Root of the game's content view; the bar test adds its bars here, below the cards container.
     */
    private LinearLayout screen;
    /**
     * Generated id of the container the flyer cards are created into; the SDK and the tests find
     * it through the game activity.
     */
    private int cardsId;

    @Before
    public void setUp() throws Exception {
        // the SDK's session is static: every test starts as a guest
        ApiClient.getInstance().logout();
        host = SdkHost.start();
        screen = new LinearLayout(host.game);
        screen.setOrientation(LinearLayout.VERTICAL);
        LinearLayout cards = new LinearLayout(host.game);
        cards.setOrientation(LinearLayout.VERTICAL);
        cardsId = View.generateViewId();
        cards.setId(cardsId);
        // Width -1 is MATCH_PARENT; the container is a fixed 800 pixels high.
        screen.addView(cards, new LinearLayout.LayoutParams(-1, 800));
        // The content view must be set so that findViewById on the game resolves cardsId, both for
        // the SDK and for the checks that the container goes GONE.
        host.game.setContentView(screen);
    }

    @After
    public void tearDown() {
        // Logs out again so a login made by this test does not carry into the next one.
        ApiClient.getInstance().logout();
        // Only tests that called serve started a second server.
        if (other != null) {
            other.stop();
        }
        host.stop();
    }

    @Test
    public void barShowsUserAndScoreAndOpensSdk() {
        // All three bar types start with the same guest prompt as their only text.
        List<LinearLayout> bars = Arrays.asList(TelbeVio.createBar(host.game, ZeeBarType.TOP),
                TelbeVio.createBar(host.game, ZeeBarType.BOTTOM), TelbeVio.createBar(host.game, ZeeBarType.LEVEL));
        for (LinearLayout bar : bars) {
            screen.addView(bar);
            assertEquals(Arrays.asList("Log in to collect points"), SdkHost.texts(bar));
        }
        // the user logs in on the SDK's screens, over the game: the bars lay themselves out again
        View window = host.game.getWindow().getDecorView();
        window.dispatchWindowVisibilityChanged(View.GONE);
        login("anna@example.com", "secret1");
        for (LinearLayout bar : bars) {
            // While the window is reported GONE the bars pick up the points but not yet the name.
            until(() -> SdkHost.texts(bar).contains("500 pts"));
        }
        // and show the user's name when the game is back
        window.dispatchWindowVisibilityChanged(View.VISIBLE);
        for (LinearLayout bar : bars) {
            until(() -> SdkHost.texts(bar).equals(Arrays.asList("Hi, Anna", "500 pts")));
        }
        // The first bar is the TOP bar; its tap starts the SDK's EntryActivity.
        bars.get(0).performClick();
        assertEquals(EntryActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void pointsReachServerAndBar() {
        login("anna@example.com", "secret1");
        LinearLayout bar = TelbeVio.createBar(host.game, ZeeBarType.BOTTOM);
        screen.addView(bar);
        // User 1 logs in with 500 points, so the bar shows "500 pts" once it has loaded.
        until(() -> SdkHost.texts(bar).contains("500 pts"));
        assertTrue(TelbeVio.isAuthorized());
        assertEquals(500, TelbeVio.getPoints());

        // 20 points added to user 1: 500 + 20 = 520, seen in the bar, in getPoints and in the
        // server's stored user.
        TelbeVio.sendPoints(1, 20);
        until(() -> SdkHost.texts(bar).contains("520 pts"));
        assertEquals(520, TelbeVio.getPoints());
        assertEquals(520, user(host.server, 1).get("points").getAsInt());

        TelbeVio.sendMoneyStatistics("player-7", 4.99);
        until(() -> !host.server.stats.isEmpty());
        assertEquals("player-7", host.server.stats.get(0).get("player").getAsString());
        // The money travels as a double, so it is compared within 0.001.
        assertEquals(4.99, host.server.stats.get(0).get("money").getAsDouble(), 0.001);
    }

    @Test
    public void flyerCardSlidesInFlipsAndRegistersEmail() {
        FlyerCard card = TelbeVio.createFlyerCard(host.game, cardsId);
        card.load();
        // the ad card comes first; its own link zr://closeWindow closes it and the campaign follows
        Banner banner = waitFor(() -> child(card, Banner.class));
        click(banner, "zr://closeWindow");
        Flyer flyer = waitFor(() -> child(card, Flyer.class));
        assertEquals(View.VISIBLE, flyer.getVisibility());
        // A non-null animation on the card is taken as its slide-in having started.
        assertTrue(card.getAnimation() != null);
        until(() -> !host.server.stats.isEmpty());
        // The first stats entry belongs to the ad card 401 that was just closed, not to the
        // campaign card 301.
        assertEquals(401, host.server.stats.get(0).get("cardId").getAsInt());
        // Lets 600 ms of looper time pass so the flyer's delayed steps have run before its texts
        // are read.
        pass(600);
        assertTrue(SdkHost.texts(flyer).contains("Register"));

        // a tap on the picture turns the card to its back, a tap below turns it back
        View front = find(flyer, "top_image");
        // Each flip gets 1200 ms of looper time, enough for the turn and its delayed steps to
        // finish.
        front.performClick();
        pass(1200);
        assertEquals(View.GONE, front.getVisibility());
        assertEquals(Arrays.asList("Free coffee", "Leave your e-mail and get a coffee."),
                SdkHost.texts(find(flyer, "back_text")));
        find(flyer, "cuponText").performClick();
        pass(1200);
        assertEquals(View.VISIBLE, front.getVisibility());

        // the address typed goes with the request
        ((TextView) find(flyer, "cuponMail")).setText("kim@example.com");
        find(flyer, "cuponRedeem").performClick();
        // The viewItIn button exists only after the register request has been answered; find
        // returns null until then.
        until(() -> find(flyer, "viewItIn") != null);
        // Each received entry is the request path followed by a space and the body, so both the
        // card id and the typed address can be matched in it.
        assertTrue(host.server.received.stream().anyMatch(r -> r.startsWith("/card/register ")
                && r.contains("\"cardId\":301") && r.contains("\"email\":\"kim@example.com\"")));
        assertEquals(Arrays.asList("kim@example.com"), host.server.mails);

        find(flyer, "viewItIn").performClick();
        assertEquals(EntryActivity.class.getName(), started().getComponent().getClassName());
        // The exit button hides both the card and the game's container once its 600 ms have
        // passed.
        find(flyer, "cuponExitButton").performClick();
        pass(600);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.GONE, host.game.findViewById(cardsId).getVisibility());
    }

    @Test
    public void reminderFlyerShowsPushRewardAndOpensCoupon() throws IOException {
        // Keeps flyer 302 alone and drops every banner, so the card shows the campaign with no ad
        // first.
        serve(data -> {
            data.add("flyers", only(data.getAsJsonArray("flyers"), 302));
            data.add("banners", new JsonArray());
        });
        login("anna@example.com", "secret1");
        FlyerCard card = TelbeVio.createFlyerCard(host.game, cardsId);
        card.load();
        Flyer flyer = waitFor(() -> child(card, Flyer.class));
        // The points are read from the second server's data, since serve made it the SDK's server.
        until(() -> SdkHost.texts(find(flyer, "flyer_user_points")).contains("525"));
        List<String> texts = SdkHost.texts(flyer);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Your reward is waiting", "Anna",
                "Pizza Place", "Pizza for two", "Your pizza coupon is waiting", "Redeem")));
        assertEquals(525, user(other, 1).get("points").getAsInt());

        // On this flyer the redeem button opens the reward screen for coupon 201 instead of
        // sending an e-mail.
        find(flyer, "cuponRedeem").performClick();
        Intent intent = started();
        assertEquals(SingleRewardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(201, intent.getIntExtra("cupon_id", -1));
    }

    @Test
    public void bannerCardShowsAdTracksAndReportsStats() {
        FlyerCard card = TelbeVio.createFlyerCard(host.game, cardsId);
        card.load();
        Banner banner = waitFor(() -> child(card, Banner.class));
        assertEquals(View.VISIBLE, banner.getVisibility());
        WebView web = (WebView) find(banner, "bannerView");
        // The banner's HTML is loaded as data, with the server address plus "/" as base URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Pizza week"));
        assertEquals(host.server.address() + "/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // Received entries end in a space after the path, so the path matches exactly.
        until(() -> host.server.received.contains("/track/impression/401 "));

        // a link of the ad opens, and a store link that no app handles is let go; a swipe over the
        // ad is no click, a tap on it then counts as its click
        click(banner, "http://pizza.example.com/week");
        // With checkActivities on, Robolectric fails a start whose intent no activity resolves, so
        // the market link passes only if the SDK copes with that failure; the check is turned off
        // again right after.
        shadowOf(host.game.getApplication()).checkActivities(true);
        click(banner, "market://details?id=pizza.example");
        shadowOf(host.game.getApplication()).checkActivities(false);
        // A finger moved 195 pixels between DOWN and UP is a swipe; the DOWN and UP at the same
        // point that follow form the tap.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        until(() -> host.server.received.contains("/track/click/401 "));

        // the page closes itself with an error: failure tracked, the card reported with the advertiser
        click(banner, "zr://closeWindowWithError?msg=broken");
        until(() -> host.server.received.contains("/track/fail/401 "));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("broken", banner.getErrorMessage());
        until(() -> !host.server.stats.isEmpty());
        // Exactly one click is tracked, so the swipe did not count as one.
        assertEquals(1, host.server.received.stream().filter("/track/click/401 "::equals).count());
        JsonObject stats = host.server.stats.get(0);
        assertEquals(401, stats.get("cardId").getAsInt());
        assertEquals("Pizza week", stats.get("info").getAsString());
        assertEquals("pizza-banner", stats.get("name").getAsString());
        assertEquals("Pizza Place", stats.get("adv").getAsString());
        assertEquals(0, stats.get("duration").getAsInt());
        // the card goes on to the campaign
        waitFor(() -> child(card, Flyer.class));
    }

    @Test
    public void bannerThatFailsIsReportedAndCardMovesOn() throws IOException {
        // Keeps only banner 402 and leaves the flyers as they are.
        serve(data -> data.add("banners", only(data.getAsJsonArray("banners"), 402)));
        FlyerCard card = TelbeVio.createFlyerCard(host.game, cardsId);
        card.load();
        Flyer flyer = waitFor(() -> child(card, Flyer.class));
        // The second server holds the stats, since serve moved the SDK there.
        assertEquals("Failed ad card reported", 402, other.stats.get(0).get("cardId").getAsInt());
        assertEquals("cinema-banner", other.stats.get(0).get("name").getAsString());
        assertTrue(other.received.contains("/ad/402 "));
        assertTrue(SdkHost.texts(flyer).contains("Register"));
    }

    @Test
    public void noCampaignHidesCard() throws IOException {
        serve(data -> {
            data.add("flyers", new JsonArray());
            data.add("banners", new JsonArray());
        });
        FlyerCard card = TelbeVio.createFlyerCard(host.game, cardsId);
        card.load();
        until(() -> card.getVisibility() == View.GONE);
        assertEquals(View.GONE, host.game.findViewById(cardsId).getVisibility());
        // The hidden card still holds a single child view.
        assertEquals(1, card.getChildCount());

        // asynchronous mode: the game's message says there is none
        Message[] told = new Message[1];
        // The handler runs on the main looper, which the tests drive; the message is copied
        // because the looper recycles it after dispatch.
        Message message = Message.obtain(new Handler(Looper.getMainLooper(), m -> {
            told[0] = Message.obtain(m);
            return true;
        }), -100);
        TelbeVio.createFlyerCard(host.game, cardsId).load(message);
        until(() -> told[0] != null);
        // The answer comes back in the message's arg1.
        assertEquals(FlyerCard.NO_FLYERCARD_AVAILABLE, told[0].arg1);
    }

    @Test
    public void registeringWithCardIdUnsetIsRefused() throws IOException {
        serve(data -> {
            JsonArray flyers = only(data.getAsJsonArray("flyers"), 301);
            // Flyer 301 with its "id" field removed, as the card whose id is unset.
            flyers.get(0).getAsJsonObject().remove("id");
            data.add("flyers", flyers);
            data.add("banners", new JsonArray());
        });
        FlyerCard card = TelbeVio.createFlyerCard(host.game, cardsId);
        card.load();
        Flyer flyer = waitFor(() -> child(card, Flyer.class));
        ((TextView) find(flyer, "cuponMail")).setText("kim@example.com");
        find(flyer, "cuponRedeem").performClick();
        // Lets the click's work and its toast run before the toast text is read.
        pass(500);
        assertEquals("This card can not be registered yet", ShadowToast.getTextOfLatestToast());
        assertTrue(other.received.stream().noneMatch(r -> r.startsWith("/card/register")));
    }

    @Test
    public void testScreenButtonsDoWhatTheirListenersSay() throws Exception {
        // Fails the test with NameNotFoundException unless the manifest declares the SDK's test
        // screen.
        host.game.getPackageManager().getActivityInfo(new ComponentName(host.game, TestGameActivity.class), 0);
        Activity screen = host.open(TestGameActivity.class, new Intent());
        ViewGroup item1 = (ViewGroup) SdkHost.view(screen, "cardItem1");
        ViewGroup item2 = (ViewGroup) SdkHost.view(screen, "cardItem2");
        ViewGroup container = (ViewGroup) SdkHost.view(screen, "cardContainer");
        // setup: the three bars, again in place of the earlier ones
        for (int i = 0; i < 2; i++) {
            SdkHost.view(screen, "setupBtn").performClick();
            // Runs the tasks already due on the main looper without moving its clock.
            pass(0);
            assertEquals(2, item1.getChildCount());
            assertEquals(1, item2.getChildCount());
        }
        // load: a card in the container shows the next campaign's ad card (401)
        SdkHost.view(screen, "loadData").performClick();
        waitFor(() -> child((ViewGroup) container.getChildAt(0), Banner.class));
        // show: asynchronous load; the screen's handler shows the campaign (its ad 402 fails)
        SdkHost.view(screen, "showBtn").performClick();
        // The show button has put its new card first in the container.
        FlyerCard shown = (FlyerCard) container.getChildAt(0);
        Flyer flyer = waitFor(() -> child(shown, Flyer.class));
        assertTrue(SdkHost.texts(flyer).contains("Pizza for two"));
        // promo: the ad card alone (401)
        SdkHost.view(screen, "promoBtn").performClick();
        FlyerCard promo = (FlyerCard) container.getChildAt(0);
        waitFor(() -> child(promo, Banner.class));
        // promo setup: a card in the second card item, in place of its bar; its ad (402) fails and it hides
        SdkHost.view(screen, "promoTestBtn").performClick();
        assertEquals(1, item2.getChildCount());
        assertTrue(item2.getChildAt(0) instanceof FlyerCard);
        until(() -> item2.getVisibility() == View.GONE);
        // Counts requests for the exact path /card, the trailing space ending the path; four are
        // expected here.
        assertEquals(4, host.server.received.stream().filter(r -> r.startsWith("/card ")).count());
    }

    // ----- the game's side

    private void login(String email, String password) {
        // The callback may answer on another thread, so it fills a one-element array that until
        // polls.
        ApiResponse[] answer = new ApiResponse[1];
        ApiClient.getInstance().login(email, password, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                answer[0] = response;
            }

            @Override
            public void onError(ApiResponse response) {
                answer[0] = response;
            }
        });
        until(() -> answer[0] != null);
        // The response's message becomes the failure text if the login was refused.
        assertTrue(answer[0].getMessage(), answer[0].isSuccess());
    }

    /** The SDK against a server of changed data (the game's screen stays). */
    private void serve(Consumer<JsonObject> change) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(TelbeVioServer.DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Path file = Files.createTempFile("telbevio", ".json");
        // The copy lives in the temp directory and is removed when the JVM exits.
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        other = new TelbeVioServer(file);
        // The SDK takes its server address from this property, so the test's later requests reach
        // the second server.
        System.setProperty(SdkCore.SERVER_PROPERTY, other.address());
    }

    /**
     * Keeps the items whose "id" equals the given one, in their order, and returns an empty array
     * when none match; each item must have an "id".
     */
    private static JsonArray only(JsonArray items, int id) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                result.add(item);
            }
        }
        return result;
    }

    private static JsonObject user(TelbeVioServer server, int id) {
        // Throws if the server's data holds no user with that id.
        return only(server.data().getAsJsonArray("users"), id).get(0).getAsJsonObject();
    }

    /** The page of the banner navigates to the URL (as its WebView does on a link). */
    private static void click(Banner banner, String url) {
        // Calls the WebView's client directly, as the view would when the page navigates; the
        // client's return value is not used.
        WebView web = (WebView) find(banner, "bannerView");
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, url);
    }

    private Intent started() {
        // A start may come from the application context or from the activity; each call takes the
        // intent off that queue, so a second call sees the next start.
        Intent intent = shadowOf(host.game.getApplication()).getNextStartedActivity();
        return intent != null ? intent : shadowOf(host.game).getNextStartedActivity();
    }

    private static View find(View view, String name) {
        // Resolves the id from its resource name through SdkHost; returns null while no such view
        // exists, which the polling checks rely on.
        return view.findViewById(SdkHost.id(view.getContext(), name));
    }

    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        // A null group yields null, and only VISIBLE children count, so a hidden banner does not
        // match while the card moves on.
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i)) && group.getChildAt(i).getVisibility() == View.VISIBLE) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /** Advances the main looper's clock (animations, delayed steps). */
    private static void pass(long ms) {
        // Moves the paused main looper's clock forward and runs every task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void until(BooleanSupplier condition) {
        // A false condition maps to null so waitFor keeps polling.
        waitFor(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /** Runs the main looper, its clock going on, until the value is there (requests answer on other threads). */
    private static <T> T waitFor(java.util.function.Supplier<T> value) {
        // The deadline is real time: five seconds of wall clock, however far the looper's clock
        // has gone.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Each round gives the looper 50 ms before the value is checked, so delayed steps keep
            // running while requests are answered elsewhere.
            pass(50);
            T result = value.get();
            if (result != null) {
                return result;
            }
            // The value is checked once more after the deadline before this failure is thrown.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in 5 s");
            }
            try {
                // The short real sleep gives the threads that answer requests time to post their
                // results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
