import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.lcdui.Command;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.android.CommonReceiver;
import com.jalrorel.sdk.google.GooglePlayBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.PurchaseCheckServer;

/**
 * Purchases from the entry the bank calls (Profile.buyProduct), without the bank's screens. For
 * this run only the fake provider is on (FAKPRDCTS, set before the SDK starts), so a coin pack has
 * two providers and the player is asked which one.
 */
@RunWith(GameTestRunner.class)
public class PurchaseTest {

	private GameHost host;

	/**
	 * Depth-first walk that adds the view itself and then all of its descendants.
	 */
	private static void views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), out);
	}

	/** The player picks the provider named name in the choice dialog and OK, or cancel when name is null. */
	private void choose(String name) throws Exception {
		assertTrue(host.awaitDialog());
		List<View> all = new ArrayList<>();
		// The dialog's radio and command buttons are found by walking its decor view.
		views(GameHost.dialog().getWindow().getDecorView(), all);
		List<String> items = new ArrayList<>();
		for (View v : all)
			if (v instanceof RadioButton) {
				items.add(((RadioButton) v).getText().toString());
				// The button is clicked while items are still being collected, so the check below
				// sees every option.
				if (((RadioButton) v).getText().toString().equals(name))
					v.performClick();
			}
		assertTrue(items.contains("Google Play") && items.contains("Fake") && items.size() == 2);
		// The buttons carry their Command as tag: OK is pressed when a provider was chosen, CANCEL
		// when name is null.
		for (View v : all)
			if (v instanceof Button && v.getTag() instanceof Command
					&& ((Command) v.getTag()).getCommandType() == (name != null ? Command.OK : Command.CANCEL))
				v.performClick();
		// Waits in milliseconds for the dialog to close before the purchase goes on.
		assertTrue(host.runUntilMs(() -> GameHost.dialog() == null, 5000));
	}

	/** A purchase with a token that billing never issued, handed to the billing listener as a tampered client would. */
	private static void forgedPurchase(String product) throws Exception {
		// These constructors are not reachable from here, so they are opened with setAccessible.
		Constructor<Purchase> p = Purchase.class.getDeclaredConstructor(String.class, String.class, String.class,
				long.class, String.class);
		Constructor<BillingResult> r = BillingResult.class.getDeclaredConstructor(int.class, String.class);
		p.setAccessible(true);
		r.setAccessible(true);
		// Handed straight to the listener with no billing flow, so only the purchase check stands
		// between this token and coins.
		GooglePlayBilling.getInstance().onPurchasesUpdated(r.newInstance(BillingClient.BillingResponseCode.OK, ""),
				Collections.singletonList(p.newInstance(product, BillingClient.ProductType.INAPP, "forged-token",
						System.currentTimeMillis(), RuntimeEnvironment.getApplication().getPackageName())));
	}

	/**
	 * Cancel buys nothing; the fake provider grants its pack without billing; Google Play launches
	 * the billing flow of that pack (unpaid: nothing). A paid pack whose check can't be reached (no
	 * server yet; the check tries three times, 2 s apart) stays with billing ungranted; with the
	 * check server up, restorePurchases grants it, and a second restore gives nothing more. A token
	 * that billing never issued is refused by the check (each of its three tries) and gives nothing.
	 */
	@Test
	public void providerChoiceRestoreAndRefusedCheck() throws Exception {
		host = GameHost.launch();
		// Set after launch but before the permission answer lets the SDK start, because the SDK
		// must see it when it starts.
		Strings.setProperty("FAKPRDCTS", "coins50,coins500,coins2000");
		host.answerPermissions(true);
		// A dialog that may follow the permissions is answered with its negative button when it
		// appears.
		if (host.awaitDialog())
			host.pressDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.runUntil(() -> MG_ENGINE.UI != null && MG_ENGINE.UI.getActiveWindow() == 0, 2000));
		int coins = GameData.Game_Coin;

		// Pack 0 is coins50, as the Google Play flow below shows.
		Profile.buyProduct(0);
		choose(null);
		host.frames(30);
		assertEquals(coins, GameData.Game_Coin);
		// Cancel launches no billing flow.
		assertNull(BillingClient.lastBillingFlowProduct());

		Profile.buyProduct(1);
		choose("Fake");
		// Pack 1 comes from the fake provider, which adds its coins and launches no billing flow.
		int fake = coins + GameData.getMoneyBuy(1);
		assertTrue(host.runUntilMs(() -> GameData.Game_Coin == fake, 5000));
		assertNull(BillingClient.lastBillingFlowProduct());

		Profile.buyProduct(0);
		choose("Google Play");
		assertTrue(host.runUntilMs(() -> "coins50".equals(BillingClient.lastBillingFlowProduct()), 5000));
		host.frames(30);
		// The flow was launched but left unpaid, so the coins stay where they were.
		assertEquals(fake, GameData.Game_Coin);

		// This flow is paid, but no check server runs yet; the 6 s wait covers the check's three
		// tries 2 s apart, and no coins come.
		BillingClient.approveNextPurchaseForTest();
		Profile.buyProduct(2);
		choose("Google Play");
		assertTrue(host.runUntilMs(() -> "coins2000".equals(BillingClient.lastBillingFlowProduct()), 5000));
		assertFalse(host.runUntilMs(() -> GameData.Game_Coin != fake, 6000));

		// Started only now, so the earlier check could not reach it.
		PurchaseCheckServer check = new PurchaseCheckServer(Strings.getProperty("AMVRFYURL"));
		try {
			int restored = fake + GameData.getMoneyBuy(2);
			GooglePlayBilling.getInstance().restorePurchases();
			assertTrue(host.runUntilMs(() -> GameData.Game_Coin == restored, 5000));
			// The second restore must grant nothing more; the server received a single check.
			GooglePlayBilling.getInstance().restorePurchases();
			host.frames(30);
			assertEquals(restored, GameData.Game_Coin);
			assertEquals(1, check.received.size());

			forgedPurchase("coins500");
			// The forged token is refused on each of its three tries: 1 earlier request + 3 = 4.
			assertTrue(host.runUntilMs(() -> check.received.size() == 4, 10000));
			host.frames(30);
			assertEquals(restored, GameData.Game_Coin);
		} finally {
			check.stop();
		}
	}

	/**
	 * The manifest registers CommonReceiver for the install referrer, and it stores the referrer
	 * where AndroidUtils.REFERRER_PARAM says. TrackingReceiver is registered for the same broadcast
	 * but reports to an outside host, so the broadcast is handed to CommonReceiver alone.
	 */
	@Test
	public void installReferrerStored() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=test");
		List<String> receivers = new ArrayList<>();
		// Receivers that the manifest declares for the install-referrer broadcast.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			receivers.add(r.activityInfo.name);
		assertTrue(receivers.contains(CommonReceiver.class.getName()));
		assertTrue(receivers.contains("javax.microedition.midlet.TrackingReceiver"));
		// Called directly rather than broadcast, so TrackingReceiver never runs.
		new CommonReceiver().onReceive(app, intent);
		assertEquals("utm_source=test", app.getSharedPreferences(AndroidUtils.REFERRER_PARAM, Context.MODE_PRIVATE)
				.getString(AndroidUtils.REFERRER_PARAM, null));
	}
}
