/*
 * Drives the SDK's own screens under Robolectric through SdkHost, which runs a local
 * TelbeVioServer, points the SDK at it and initializes the SDK before each test. A test either
 * lets the SDK start a screen and takes it with host.next, or builds one directly with host.open.
 * Server answers arrive on another thread, so each check polls with await, which idles the main
 * looper until a condition holds or 5 s pass. Assertions then read the visible texts and views by
 * id name, the request lines the server logged, and the users' points in the server's data.
 */
package com.telbevio;

import static com.telbevio.SdkHost.await;
import static com.telbevio.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalrorel.game.AppRunner;
import com.telbevio.sdk.ApiCallback;
import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.ApiResponse;
import com.telbevio.sdk.Offer;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;
import com.telbevio.sdk.fragment.QrCodeFragment;
import com.telbevio.sdk.fragment.ZeeGalleryFragment;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.ZeeGallery;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2-5 through the SDK's own screens against the local server stand-in: the home screen (and
 * offline), the offers list with load-more and its filter, one offer bought for points (and
 * refused), the rewards list, one reward and its QR code; an empty list page.
 */
@RunWith(AppRunner.class)
public class RewardsSdkTest {

    /**
     * Built fresh for every test in start and torn down in stop; it holds the server and the game
     * Activity that SDK screens are launched from.
     */
    private SdkHost host;

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void stop() {
        // The logout runs while the server is still up, before host.stop shuts it, so a session a
        // test logged in is ended before the next test starts.
        if (TelbeVio.isAuthorized()) {
            ApiClient.getInstance().logout();
        }
        host.stop();
    }

    /**
     * Blocks until the server accepts the login: the callback only sets the flag, and await idles
     * the main looper so the callback can be delivered; a login that never reaches onSuccess fails
     * the test after 5 s.
     */
    private void login(String email, String password) {
        // A one-element array lets the anonymous callback set a flag that this method reads, since
        // a captured local boolean would have to be effectively final.
        final boolean[] done = {false};
        ApiClient.getInstance().login(email, password, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                done[0] = true;
            }
        });
        assertTrue(await(() -> done[0], 5000));
    }

    /**
     * The same 5 s poll, but the label names what failed to appear when it times out.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        assertTrue(what, await(condition, 5000));
    }

    /**
     * Collects the non-empty texts of the whole window in layout order; views that are not VISIBLE
     * are skipped together with their children, so hidden sections never match.
     */
    private static List<String> texts(Activity screen) {
        return SdkHost.texts(screen.getWindow().getDecorView());
    }

    /**
     * The view is looked up by id name and cast to TextView, so a missing view ends in a
     * NullPointerException rather than an assertion message.
     */
    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /**
     * Each logged line starts with the path and a space, followed by what was sent, so "offers"
     * matches "/offers {...}" but not "/offers2 ..."; the tests then search the line for JSON such
     * as "page":1.
     */
    private List<String> requests(String path) {
        return host.server.received.stream().filter(r -> r.startsWith("/" + path + " "))
                .collect(Collectors.toList());
    }

    /**
     * Reads the balance from the server's own data rather than from the SDK, so a test can check
     * what the server booked; an unknown id fails the test.
     */
    private int points(int userId) {
        for (JsonElement user : host.server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsInt() == userId) {
                return user.getAsJsonObject().get("points").getAsInt();
            }
        }
        throw new AssertionError("no user " + userId);
    }

    /**
     * Clicks the first direct child whose visible texts include the title; only immediate children
     * of the group are searched.
     */
    private static void tapRow(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SdkHost.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Builds a fresh row view from the adapter and passes it to performItemClick with that
     * position and id, which runs the list's item-click listener even when no row is laid out.
     */
    private static void tapItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void homeScreenShowsBannersFeaturedRewardsAndGames() {
        TelbeVio.displaySdkHomeScreen(host.game);
        // displaySdkHomeScreen only asks for an Activity; host.next takes the intent from the
        // game, or failing that from the application, and starts it.
        FragmentActivity home = (FragmentActivity) host.next(host.game);
        assertTrue(home instanceof EntryActivity);
        ZeeGalleryFragment galleryFragment = (ZeeGalleryFragment) home.getSupportFragmentManager()
                .findFragmentById(SdkHost.id(home, "mainGallery"));
        // The banners come from the server, so the gallery's adapter count is polled until both
        // banners are there.
        waitFor("banners", () -> ZeeGalleryFragment.getAdapter(galleryFragment).getCount() == 2);
        waitFor("featured and games", () -> texts(home).contains("Game gems") && texts(home).contains("Sky Blocks"));

        ZeeGallery gallery = (ZeeGallery) galleryFragment.getView();
        // two banners: the slideshow moves on every 5 s of looper time
        int shown = gallery.getSelectedItemPosition();
        // Worked example: with shown = 0, the first 5 s move the slideshow to 1 (1 - 0) and the
        // next 5 s wrap it back to 0; with shown = 1 it goes 0, then 1. The 1 - shown formula
        // holds only because there are exactly two banners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1 - shown, gallery.getSelectedItemPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, gallery.getSelectedItemPosition());

        // gamesEnabled in the config: the games wall, not the popular offers
        assertEquals(View.VISIBLE, view(home, "mainGames").getVisibility());
        assertEquals(View.GONE, view(home, "mainPopularOffers").getVisibility());
        List<String> shownTexts = texts(home);
        assertTrue(shownTexts.containsAll(List.of("Pizza for two", "Cinema ticket", "Game gems", "Crystal Run", "Sky Blocks")));
        assertFalse(shownTexts.contains("Coffee"));
    }

    @Test
    public void homeScreenOfflineShowsToastAndNoScreen() {
        ConnectivityManager manager = (ConnectivityManager) host.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK treats the device as offline, shows the can't-connect
        // toast and starts no screen, so host.next returns null.
        shadowOf(manager).setActiveNetworkInfo(null);
        TelbeVio.displaySdkHomeScreen(host.game);
        assertEquals(ResourceHelper.getString(host.game, "toast_cant_connect_to_zee"), ShadowToast.getTextOfLatestToast());
        assertNull(host.next(host.game));
    }

    @Test
    public void offersListLoadsMorePagesAndOpensAnOffer() {
        // Starts whatever class the SDK names as its entry Activity; SdkStartTest checks that this
        // is FeaturedOffersActivity, whose list is featuredList.
        host.game.startActivity(new Intent(host.game, TelbeVio.getEntryActivityClass()));
        Activity offers = host.next(host.game);
        ListView list = (ListView) view(offers, "featuredList");
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        assertTrue(requests("offers").get(0).contains("\"count\":10"));
        // scrolled to the end, the last row asks for the next page
        list.setSelection(9);
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertTrue(requests("offers").get(requests("offers").size() - 1).contains("\"page\":1"));

        // Row 1 is the second offer, id 102. The offers screen stays in place, so the started
        // intent is read from its shadow instead of opening the next screen.
        tapItem(list, 1);
        Intent opened = shadowOf(offers).getNextStartedActivity();
        assertEquals(SingleOfferActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(102, opened.getIntExtra("OFFER_ID", -1));
    }

    @Test
    public void offerFilterChoiceReachesTheList() {
        login("anna@example.com", "secret1");
        FeaturedOffersActivity offers = host.open(FeaturedOffersActivity.class, new Intent());
        ListView list = (ListView) view(offers, "featuredList");
        waitFor("offers", () -> list.getAdapter().getCount() == 10);

        view(offers, "topMenuFilterButton").performClick();
        // The filter is started for a result; the request intent is kept so that result can be
        // handed back to the offers screen by hand after the filter finishes.
        Intent request = shadowOf(offers).peekNextStartedActivityForResult().intent;
        Activity filter = host.next(offers);
        assertTrue(filter instanceof OfferFilterActivity);
        ViewGroup categories = (ViewGroup) view(filter, "offerFilterCategory");
        // Three category rows are expected before one of them can be tapped.
        waitFor("filter", () -> categories.getChildCount() == 3);
        tapRow(categories, "Games");
        filter.finish();

        // The count taken before the result is delivered is also the index of the first request
        // sent afterwards, which must be the filtered one.
        int before = requests("offers").size();
        shadowOf(offers).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor("filtered offers", () -> list.getAdapter().getCount() == 1);
        String sent = requests("offers").get(before);
        // Games is category id 3, and the filtered list holds its single offer.
        assertTrue(sent, sent.contains("\"categories\":[3]"));
        assertEquals("Game gems", ((Offer) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void offerBoughtForPointsShowsItsCode() {
        login("anna@example.com", "secret1");
        SingleOfferActivity offer = host.open(SingleOfferActivity.class, new Intent().putExtra("OFFER_ID", 101));
        waitFor("offer", () -> text(offer, "singleOfferTitle").equals("Pizza for two"));
        assertEquals("100", text(offer, "singleOfferPoints"));
        assertEquals("10", text(offer, "singleOfferStock"));
        assertFalse(text(offer, "singleOfferValid").isEmpty());

        // The buy button first opens a confirmation dialog; only its positive button sends the
        // purchase.
        view(offer, "singleOfferBuy").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResourceHelper.getText(offer, "confirmation_buy_offer"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("bought", () -> view(offer, "singleOfferBought").getVisibility() == View.VISIBLE);

        // The code holds the offer id after "TV-" and the rest varies, so only the prefix is
        // checked; the PIN has exactly 4 characters.
        assertTrue(text(offer, "cuponCode").startsWith("TV-101-"));
        assertEquals(4, text(offer, "cuponPin").length());
        // After paying the 100 points shown, the server's balance for user 1 and
        // TelbeVio.getPoints must both read 400.
        assertEquals(400, points(1));
        assertEquals(400, TelbeVio.getPoints());
    }

    @Test
    public void buyingWithTooFewPointsShowsTheRefusal() {
        // Tom (user 2) has 40 points, fewer than the 100 this offer costs.
        login("tom@example.com", "secret2");
        SingleOfferActivity offer = host.open(SingleOfferActivity.class, new Intent().putExtra("OFFER_ID", 101));
        waitFor("offer", () -> text(offer, "singleOfferTitle").equals("Pizza for two"));
        view(offer, "singleOfferBuy").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The toast text is compared whole, including both numbers.
        waitFor("refusal", () -> "Not enough points: 100 needed, 40 left".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is bought: the bought panel stays hidden and the server still holds 40 points.
        assertEquals(View.GONE, view(offer, "singleOfferBought").getVisibility());
        assertEquals(40, points(2));
    }

    @Test
    public void rewardsListOpensRewardCodeQrAndPromoUrl() {
        login("anna@example.com", "secret1");
        RewardsActivity rewards = host.open(RewardsActivity.class, new Intent());
        ListView list = (ListView) view(rewards, "rewardsList");
        waitFor("rewards", () -> list.getAdapter().getCount() == 2);

        // Row 0 is a reward with a code and a PIN, and row 1 is a promo link without a code.
        tapItem(list, 0);
        SingleRewardActivity code = (SingleRewardActivity) host.next(rewards);
        // The null check comes first because text() throws on a missing view; the code view exists
        // only in the layout for rewards with a code, and the promo below has none.
        waitFor("code", () -> view(code, "cuponCode") != null && text(code, "cuponCode").equals("PZ-2201"));
        assertEquals("4711", text(code, "cuponPin"));
        assertEquals("Pizza for two", text(code, "cuponTitle"));

        View qr = view(code, "cuponQRImage");
        // Picasso hands loaded images over in batches 200 ms apart: the clock has to move
        waitFor("QR image", () -> {
            // Each poll moves the looper clock 250 ms, more than the 200 ms gap, so every round
            // lets at least one batch through.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((PendingImageView) qr).isLoaded();
        });
        qr.performClick();
        // Idling runs the fragment transaction the click posted, so the QR fragment is in place at
        // android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = code.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof QrCodeFragment);
        assertTrue(((PendingImageView) view(code, "qrcode_image")).getImgUrl().endsWith("/img/qr201.png"));
        // The action bar is hidden while the QR fragment is shown.
        assertFalse(code.getSupportActionBar().isShowing());

        // The rewards screen is still alive, so its list is tapped again and host.next takes the
        // newly started intent.
        tapItem(list, 1);
        SingleRewardActivity promo = (SingleRewardActivity) host.next(rewards);
        waitFor("promo", () -> view(promo, "cupon_url") != null);
        assertEquals("shop.example.com/tv", text(promo, "cupon_url"));
        assertNull(view(promo, "cuponCode"));
    }

    @Test
    public void emptyRewardsListStaysEmpty() {
        login("tom@example.com", "secret2");
        RewardsActivity rewards = host.open(RewardsActivity.class, new Intent());
        ListView list = (ListView) view(rewards, "rewardsList");
        // The closing progress dialog marks that the answer arrived; the adapter count can't be
        // the signal, since it is 0 both before and after.
        waitFor("answer", () -> !RewardsActivity.getProgressDialog(rewards).isShowing());
        assertEquals(0, list.getAdapter().getCount());
        // Exactly one rewards request: the empty answer must not lead to a further page request.
        assertEquals(1, requests("rewards").size());
    }
}
