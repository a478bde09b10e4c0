import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.Strings;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.PurchaseCheckServer;

@RunWith(GameTestRunner.class)
public class ShopTest {

	private static MG_OBJECT2D card(int i) {
		return ((MG_CONTAINER) MG_ENGINE.UI.getWindow(22).GetObject(34)).GetElement(i);
	}

	/**
	 * A bonus is bought and raised with coins; with too few coins the shop offers the bank instead,
	 * whose coin pack goes to billing (the stand-in sees its flow launched), which answers unpaid: no
	 * coins come. Once the test's own call lets billing pass, the pack is checked at the purchase
	 * check (the stand-in at the settings' AMVRFYURL), consumed, and the player has its coins, once,
	 * and no banners any more; the profile read back from storage holds them. (host.dismiss closes the shop lessons when they come up.)
	 */
	@Test
	public void buyUpgradeRefuseAndBankUnpaid() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 8);
		host.dismiss();
		// Map object 30 opens the shop, window 22.
		host.tapObject(10, 30);
		assertTrue(host.runUntil(() -> GameHost.top() == 22, 50));
		// The coin checks below follow from the 130 coins set here: the first purchase takes 25
		// (130 to 105), the upgrade takes 100 (105 to 5).
		GameData.setGlobalParam(new int[] { 1, 130 });
		host.dismiss();

		// The first tap selects the card and the second buys it.
		host.tap(card(0));
		host.tap(card(0));
		assertEquals(1, GameData.getGamerBonusLevel(0));
		assertEquals(105, GameData.Game_Coin);
		// Award window 7 pops up after the purchase and closes by itself within 600 frames.
		assertTrue(host.runUntil(() -> GameHost.top() == 7, 10));
		assertTrue(host.runUntil(() -> GameHost.top() == 22, 600));
		host.dismiss();
		host.tap(card(0));
		host.tapObject(22, 30);
		assertEquals(2, GameData.getGamerBonusLevel(0));
		assertEquals(5, GameData.Game_Coin);

		host.dismiss();
		host.tap(card(0));
		host.tapObject(22, 30);
		// With 5 coins the upgrade is refused, and question window 9 offers the bank.
		assertEquals(9, GameHost.top());
		assertEquals(2, GameData.getGamerBonusLevel(0));
		host.tapObject(9, 4);
		assertTrue(host.runUntil(() -> GameHost.top() == GameConfig.getBankMenu(), 50));
		// Bank object 1 buys pack 0, coins50.
		host.tapObject(GameConfig.getBankMenu(), 1);
		host.frames(100);
		assertEquals("coins50", BillingClient.lastBillingFlowProduct());
		assertEquals(22, GameHost.top());
		// Billing answered unpaid: the shop is back on top and the coins are unchanged.
		assertEquals(5, GameData.Game_Coin);

		PurchaseCheckServer check = new PurchaseCheckServer(Strings.getProperty("AMVRFYURL"));
		try {
			host.tap(card(0));
			host.tapObject(22, 30);
			host.tapObject(9, 4);
			assertTrue(host.runUntil(() -> GameHost.top() == GameConfig.getBankMenu(), 50));
			// No purchase is recorded yet; after the paid pack this flag is set, which also ends
			// the banners.
			assertFalse(HCLib.getGlobalProperty(GameConfig.PROP_ANY_PURCHASE, false));
			BillingClient.approveNextPurchaseForTest();
			host.tapObject(GameConfig.getBankMenu(), 1);
			assertTrue(host.runUntilMs(() -> GameData.Game_Coin == 5 + GameData.getMoneyBuy(0), 10000));
			host.frames(50);
			assertEquals(5 + GameData.getMoneyBuy(0), GameData.Game_Coin);
			// One check for the one purchase.
			assertEquals(1, check.received.size());
			assertTrue(HCLib.getGlobalProperty(GameConfig.PROP_ANY_PURCHASE, false));
			// Reading the profile back from storage shows that the coins were saved, not only held
			// in memory.
			Profile.active.reload();
			GameData.loadUserData();
			assertEquals(5 + GameData.getMoneyBuy(0), GameData.Game_Coin);
		} finally {
			check.stop();
		}
	}
}
