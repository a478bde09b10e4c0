/*
 * Drives the SDK's account screens through their views and options menus and checks both what the
 * screens show and what the local server received or stored. setUp gives each test its own
 * SdkHost, and tearDown logs the static ApiClient out before stopping it. Helpers find views by
 * resource name through SdkHost.view and SdkHost.id, and they rebuild the options menu the way the
 * screen does. Waiting uses SdkHost.await: a condition that is never true makes it run the host
 * for the full time given. home and login open the SDK home screen from the host's game activity.
 * The server's received list and data() are read back to confirm each request and each saved user.
 */
package com.telbevio;

import static com.telbevio.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrorel.game.AppRunner;
import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.EulaActivity;
import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.GetStartedActivity;
import com.telbevio.sdk.activity.LeaderboardActivity;
import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.activity.SingleGameActivity;
import com.telbevio.sdk.ui.EditSwitcher;
import com.telbevio.sdk.ui.LoginForm;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.RegisterForm;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account side of the rewards SDK, driven through its screens against the local
 * server stand-in: top menu and action bar, log in, password reset, registering (by e-mail and by a
 * sign-in service), the personal profile, the leaderboard, the intro, the EULA and a game's page.
 */
@RunWith(AppRunner.class)
public class AccountTest {

    /**
     * Holds the game activity the SDK is opened from (game) and the local server (server) whose
     * records the assertions read.
     */
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void tearDown() {
        // the SDK's session is static: every test starts as a guest
        ApiClient.getInstance().logout();
        // Logout runs while the host is still up, before stop.
        host.stop();
    }

    private Activity home() {
        // The home screen is started from the game activity, and host.next returns the activity
        // that call started.
        TelbeVio.displaySdkHomeScreen(host.game);
        Activity home = host.next(host.game);
        // The condition is never true, so the host simply runs for 200 ms and the screen's first
        // loads can come in.
        SdkHost.await(() -> false, 200);
        return home;
    }

    /**
     * Every tap is followed by settle, so a form that slides in or out has finished before the
     * next step looks at it.
     */
    private static void tap(Activity screen, String id) {
        view(screen, id).performClick();
        settle();
    }

    /** Runs the main looper past the forms' slide animations. */
    private static void settle() {
        // Advances the paused main looper's clock by 400 ms and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void type(Activity screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    /**
     * Returns an empty string for a missing view, so await conditions polling a screen that has
     * not built the view yet get false instead of an exception.
     */
    private static String text(Activity screen, String id) {
        View view = view(screen, id);
        if (view == null) {
            return "";
        }
        // A view that is not a TextView is read as the joined text of everything SdkHost.texts
        // finds under it.
        return view instanceof TextView ? ((TextView) view).getText().toString() : String.join("", SdkHost.texts(view));
    }

    /** A view of the screen's action bar. */
    private static View bar(Activity screen, String id) {
        // The action bar's custom view is searched by resource id, which works only for screens
        // that are AppCompatActivity.
        return ((android.support.v7.app.AppCompatActivity) screen).getSupportActionBar().getCustomView()
                .findViewById(SdkHost.id(screen, id));
    }

    private static String barName(Activity screen) {
        return ((TextView) bar(screen, "topMenuName")).getText().toString();
    }

    private static String barImage(Activity screen) {
        // String.valueOf turns a null URL into the text "null", so a following endsWith check
        // fails instead of throwing.
        return String.valueOf(((PendingImageView) bar(screen, "topMenuPersonalImg")).getImgUrl());
    }

    private boolean receivedFor(String path) {
        // Received entries are a path, a space, then the body, as in "/register {...}"; the
        // trailing space keeps "register" from matching a longer path that starts with it.
        return host.server.received.stream().anyMatch(r -> r.startsWith("/" + path + " "));
    }

    private String lastReceived(String path) {
        // Keeps overwriting, so the last matching request wins; the result is null if none
        // matched, and a caller's contains then throws.
        String last = null;
        for (String r : host.server.received) {
            if (r.startsWith("/" + path + " ")) {
                last = r;
            }
        }
        return last;
    }

    private JsonObject user(String email) {
        // Scans the server's current users array for an exact e-mail match and returns null when
        // there is none.
        for (com.google.gson.JsonElement u : host.server.data().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("email").getAsString().equals(email)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The options menu as the screen builds it. */
    private static Menu menu(Activity screen) {
        // A PopupMenu supplies an empty Menu; create and then prepare are called in the order
        // Android uses, so enabled states reflect the current login state.
        Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static void choose(Activity screen, String itemId) {
        Menu menu = menu(screen);
        // The assertion requires the screen to report that it handled the item.
        assertTrue(screen.onOptionsItemSelected(menu.findItem(SdkHost.id(screen, itemId))));
    }

    private Activity login(String email, String password) {
        Activity home = home();
        tap(home, "butLogin");
        type(home, "loginMail", email);
        type(home, "loginPassword", password);
        tap(home, "loginButton");
        // Ends on whichever comes first, authorization or an alert dialog, so a refused login
        // returns early instead of waiting the full 5 s.
        SdkHost.await(() -> ApiClient.getInstance().isAuthorized() || ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        // A further 300 ms lets the screen apply the outcome before the caller inspects it.
        SdkHost.await(() -> false, 300);
        return home;
    }

    private static CharSequence latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no AlertDialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    @Test
    public void topMenuAndActionBarFollowTheLoginState() {
        Activity home = home();
        // guest: Register/Login, forms closed, Rewards and Account off
        assertEquals(View.VISIBLE, view(home, "butRegister").getVisibility());
        LoginForm loginForm = (LoginForm) view(home, "loginForm");
        RegisterForm registerForm = (RegisterForm) view(home, "registerForm");
        assertFalse(loginForm.isShowing());
        Menu menu = menu(home);
        assertTrue(menu.findItem(SdkHost.id(home, "mainMenuOffers")).isEnabled());
        assertFalse(menu.findItem(SdkHost.id(home, "mainMenuRewards")).isEnabled());
        assertFalse(menu.findItem(SdkHost.id(home, "mainMenuAccount")).isEnabled());

        // Register opens its form, and opening Login next must close it: only one form shows at a
        // time.
        tap(home, "butRegister");
        assertTrue(registerForm.isShowing());
        tap(home, "butLogin");
        assertTrue(loginForm.isShowing());
        assertFalse(registerForm.isShowing());
        // Back closes the open form and the screen stays
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(loginForm.isShowing());
        assertFalse(home.isFinishing());
        // the form opens again
        tap(home, "butLogin");
        assertTrue(loginForm.isShowing());

        type(home, "loginMail", "anna@example.com");
        type(home, "loginPassword", "secret1");
        tap(home, "loginButton");
        // The points text turning to "500" is the first sign that the login answer has been
        // applied.
        assertTrue(SdkHost.await(() -> "500".equals(text(home, "topMenuPontsText")), 5000));
        // logged in: name and avatar in the action bar, points and leaderboard in the top menu
        assertTrue(SdkHost.await(() -> "Anna".equals(barName(home)), 5000));
        assertTrue(barImage(home).endsWith("/img/anna.png"));
        assertEquals(View.VISIBLE, view(home, "topMenuLeaderboardButton").getVisibility());
        assertEquals(View.VISIBLE, bar(home, "actionBarFilterButton").getVisibility());
        menu = menu(home);
        assertTrue(menu.findItem(SdkHost.id(home, "mainMenuRewards")).isEnabled());
        assertTrue(menu.findItem(SdkHost.id(home, "mainMenuAccount")).isEnabled());
        choose(home, "mainMenuAccount");
        // getNextStartedActivity takes the intent off Robolectric's queue, so each check below
        // sees only the activity started by the step before it.
        assertEquals(PersonalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        choose(home, "mainMenuOffers");
        Intent offers = shadowOf(home).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), offers.getComponent().getClassName());
        // The offers entry clears the activities above it instead of stacking a new one.
        assertTrue((offers.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        bar(home, "actionBarFilterButton").performClick();
        assertEquals(FeaturedOffersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersError() {
        Activity home = login("anna@example.com", "nope");
        assertFalse(ApiClient.getInstance().isAuthorized());
        // The dialog shows the server's own error text, and the Login button stays visible.
        assertEquals("Wrong e-mail or password", String.valueOf(latestDialogMessage()));
        assertEquals(View.VISIBLE, view(home, "butLogin").getVisibility());
    }

    @Test
    public void passwordResetSendsTheAddressTyped() {
        Activity home = home();
        tap(home, "butLogin");
        type(home, "loginMail", "tom@example.com");
        tap(home, "loginFogetButton");
        // The reset counts as sent only once the server has recorded a mail to the typed address;
        // the request body is checked for the same address.
        assertTrue(SdkHost.await(() -> host.server.mails.contains("tom@example.com"), 5000));
        assertTrue(lastReceived("password/reset").contains("\"email\":\"tom@example.com\""));
    }

    @Test
    public void registerByEmail() {
        Activity home = home();
        RegisterForm form = (RegisterForm) view(home, "registerForm");
        tap(home, "butRegister");
        type(home, "registerMail", "new@example.com");
        tap(home, "registerButton");
        // Only the address is typed; the bar name expected below is "new", the part of the address
        // before the @.
        assertTrue(SdkHost.await(() -> ApiClient.getInstance().isAuthorized(), 5000));
        assertNotNull(user("new@example.com"));
        assertTrue(SdkHost.await(() -> "new".equals(barName(home)), 5000));
        assertFalse(form.isShowing());
    }

    @Test
    public void registerRefusesAKnownAddressAndAnEmptyField() {
        Activity home = home();
        tap(home, "butRegister");
        // empty: nothing is sent
        tap(home, "registerButton");
        SdkHost.await(() -> false, 300);
        assertFalse(receivedFor("register"));
        // known address: the server's refusal is shown
        type(home, "registerMail", "anna@example.com");
        tap(home, "registerButton");
        assertTrue(SdkHost.await(() -> latestDialogMessage() != null, 5000));
        assertEquals("This e-mail is already registered", String.valueOf(latestDialogMessage()));
        assertFalse(ApiClient.getInstance().isAuthorized());
    }

    @Test
    public void registerWithASignInService() {
        Activity home = home();
        tap(home, "butRegister");
        ViewGroup fb = (ViewGroup) view(home, "fb_fragment");
        ViewGroup gms = (ViewGroup) view(home, "gms_fragment");
        assertEquals("Google", ((TextView) gms.getChildAt(0)).getText().toString());
        // Clicking the first child of the fb_fragment view registers through that service with no
        // form filled in; the firstName and the name prefix checked below come from that path.
        fb.getChildAt(0).performClick();
        assertTrue(SdkHost.await(() -> ApiClient.getInstance().isAuthorized(), 5000));
        assertTrue(lastReceived("register").contains("\"firstName\":\"Facebook\""));
        assertTrue(SdkHost.await(() -> barName(home).startsWith("facebook-"), 5000));
    }

    @Test
    public void personalProfileIsSavedAndShownAgain() throws Exception {
        Activity home = login("tom@example.com", "secret2");
        choose(home, "mainMenuAccount");
        PersonalActivity personal = (PersonalActivity) host.next(home);
        // City and language come in after the screen opens, so they are polled, while country and
        // mail are read once those have arrived.
        assertTrue(SdkHost.await(() -> "Oslo".equals(text(personal, "personalCity")), 5000));
        assertTrue(SdkHost.await(() -> "Svenska".equals(text(personal, "personalLanguage")), 5000));
        assertEquals("Norway", text(personal, "personalCountry"));
        assertEquals("tom@example.com", text(personal, "personalMail"));

        edit(personal, "personalNick", "Tomcat");
        edit(personal, "personalSurname", "Lindqvist");
        tap(personal, "personalLanguage");
        // Each pick opens a list dialog by tapping the field and chooses by position; picking the
        // country opens a list of its cities.
        pick(0); // English
        tap(personal, "personalCountry");
        pick(0); // Sweden
        tap(personal, "personalCity");
        pick(1); // Malmo
        tap(personal, "personalSexW");
        tap(personal, "personalDob");
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 here is May.
        dob.updateDate(1991, 4, 17);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(personal, "personalNotify");
        choose(personal, "mainMenuSave");
        assertTrue(SdkHost.await(() -> "Tomcat".equals(user("tom@example.com").get("nick").getAsString()), 5000));

        JsonObject tom = user("tom@example.com");
        assertEquals("Lindqvist", tom.get("surname").getAsString());
        // The server stores ids, not names: in its data Sweden is 1, Malmo 12 and English 1; sex 0
        // results from tapping personalSexW.
        assertEquals(1, tom.get("countryId").getAsInt());
        assertEquals(12, tom.get("cityId").getAsInt());
        assertEquals(1, tom.get("languageId").getAsInt());
        assertEquals(0, tom.get("sex").getAsInt());
        assertTrue(tom.get("notify").getAsBoolean());

        // the next load shows what was saved
        PersonalActivity again = host.open(PersonalActivity.class, new Intent());
        assertTrue(SdkHost.await(() -> "Malmo".equals(text(again, "personalCity")), 5000));
        // In display mode the switcher's first child holds the saved text.
        assertEquals("Tomcat", ((TextView) ((EditSwitcher) view(again, "personalNick")).getChildAt(0)).getText().toString());
        assertEquals("Sweden", text(again, "personalCountry"));
        assertEquals("English", text(again, "personalLanguage"));
        assertTrue(((android.widget.RadioButton) view(again, "personalSexW")).isChecked());
        assertTrue(text(again, "personalDob").contains("1991"));
    }

    private static void edit(Activity screen, String id, String text) {
        EditSwitcher switcher = (EditSwitcher) view(screen, id);
        // A click swaps the switcher to its EditText; focus is cleared after typing, as when the
        // user leaves the field, and the host then runs 20 ms.
        switcher.performClick();
        EditText edit = (EditText) switcher.getCurrentView();
        edit.setText(text);
        edit.clearFocus();
        SdkHost.await(() -> false, 20);
    }

    private static void pick(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks by position in the list of the latest AlertDialog, which the preceding tap
        // opened.
        shadowOf(dialog).clickOnItem(index);
        SdkHost.await(() -> false, 20);
    }

    @Test
    public void avatarFromTheGalleryAndLogout() throws Exception {
        Activity home = login("anna@example.com", "secret1");
        choose(home, "mainMenuAccount");
        PersonalActivity personal = (PersonalActivity) host.next(home);
        SdkHost.await(() -> false, 300);

        // the gallery: a picture of id 7
        File png = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.file = png;
        choose(personal, "mainMenuChooseAvater");
        // The avatar menu item starts an ACTION_PICK for a result; receiveResult hands back a
        // content URI as a gallery would.
        Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image must be confirmed with the positive button before anything is uploaded.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server stores an image URL built from the picked id 7; the action bar then switches
        // to the same URL.
        assertTrue(SdkHost.await(() -> user("anna@example.com").get("imageUrl").getAsString().endsWith("/img/avatar7.png"), 5000));
        assertTrue(SdkHost.await(() -> barImage(personal).endsWith("/img/avatar7.png"), 5000));

        choose(personal, "mainMenuLogout");
        assertFalse(ApiClient.getInstance().isAuthorized());
        // Logging out leaves the personal screen for the entry screen, where a guest again sees
        // Login.
        Activity back = host.next(personal);
        assertTrue(back instanceof EntryActivity);
        assertEquals(View.VISIBLE, view(back, "butLogin").getVisibility());
    }

    /** The gallery's content provider: every picture is the same small file. */
    public static final class Gallery extends ContentProvider {
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void leaderboardFromTheTopMenu() {
        Activity home = login("tom@example.com", "secret2");
        tap(home, "topMenuLeaderboardButton");
        LeaderboardActivity board = (LeaderboardActivity) host.next(home);
        ListView list = (ListView) view(board, "leaderboardList");
        // The list is filled asynchronously, so the test waits for its two rows; the request asked
        // for 20 entries.
        assertTrue(SdkHost.await(() -> list.getAdapter().getCount() == 2, 5000));
        assertTrue(lastReceived("leaderboard").contains("\"count\":20"));
        // Builds the first row's view from the adapter and collects every text in it: the top
        // user's name and 500 points.
        List<String> rows = SdkHost.texts(list.getAdapter().getView(0, null, list));
        assertTrue(rows.toString(), rows.contains("Anna") && rows.contains("500"));
    }

    @Test
    public void introScrollsByItselfUntilTouched() {
        GetStartedActivity intro = host.open(GetStartedActivity.class, new Intent());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view(intro, "pager");
        assertEquals(0, pager.getCurrentItem());
        // Five idle seconds move the pager on by one page by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        // A touch stops the automatic paging: 11 more seconds leave it on page 1.
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, pager.getCurrentItem());
        tap(intro, "skip_button");
        // Skip starts the SDK's entry screen class and finishes the intro.
        assertEquals(TelbeVio.getEntryActivityClass().getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // left alone, the last page's button opens the same screen
        GetStartedActivity other = host.open(GetStartedActivity.class, new Intent());
        android.support.v4.view.ViewPager pager2 = (android.support.v4.view.ViewPager) view(other, "pager");
        // Left untouched for 11 s, a new intro reaches page 2, the last one, where skip is hidden
        // and button_tap leads on instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(2, pager2.getCurrentItem());
        assertEquals(View.INVISIBLE, view(other, "skip_button").getVisibility());
        tap(other, "button_tap");
        assertEquals(TelbeVio.getEntryActivityClass().getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eulaFromTheTermsOfUseLink() {
        Activity home = home();
        tap(home, "butRegister");
        TextView terms = (TextView) view(home, "termsOfUse");
        Spanned text = (Spanned) terms.getText();
        // The terms text carries clickable spans, and the first one opens the EULA screen.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(terms);
        Activity eula = host.next(home);
        assertTrue(eula instanceof EulaActivity);
        WebView web = (WebView) view(eula, "eula_view");
        // The EULA text is loaded into the WebView as data, not from a URL; its length over 100
        // shows real content arrived.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.length() > 100);
    }

    @Test
    public void gamePageFromTheGamesWall() {
        Activity home = home();
        ViewGroup games = (ViewGroup) view(home, "mainGames");
        // The games wall fills from the server, and the game with view id 2 appears only once that
        // answer has been applied.
        assertTrue(SdkHost.await(() -> games.findViewById(2) != null, 5000));
        games.findViewById(2).performClick();
        SingleGameActivity page = (SingleGameActivity) host.next(home);
        assertTrue(SdkHost.await(() -> "Sky Blocks".equals(text(page, "singleGameTitle")), 5000));
        assertEquals("0.9", text(page, "singleGameVersion"));
        assertEquals("Red Owl", text(page, "singleGameDev"));
        assertEquals("Stack the blocks to the sky.", text(page, "singleGameText"));
        // The page shows one screenshot and two platform entries for this game in the server's
        // data.
        assertEquals(1, ((ViewGroup) view(page, "singleGameScreenshotLayout")).getChildCount());
        assertEquals(2, ((ViewGroup) view(page, "singleGamePlatforms")).getChildCount());
    }
}
