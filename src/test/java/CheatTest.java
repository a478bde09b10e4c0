import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class CheatTest {

	/**
	 * The map's top left corner opens the cheat menu only when GameData.isCheat is on; its buttons
	 * add coins, open the next level and give every award.
	 */
	@Test
	public void cornerOfTheMapOpensCheatWhenOn() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 8);
		host.dismiss();
		assertEquals(10, GameHost.top());
		// (5, 5) is the map's top left corner; with isCheat off the map stays on top.
		host.tap(5, 5);
		assertEquals(10, GameHost.top());
		GameData.isCheat = true;
		host.tap(5, 5);
		assertTrue(host.runUntil(() -> GameHost.top() == 20, 50));
		host.tapObject(20, 9);
		// Object 9 must bring the balance to exactly 1000.
		assertEquals(1000, GameData.Game_Coin);
		host.tapObject(20, 1);
		assertEquals(GameData.LVL_GOLD, GameData.lvlStatus[0]);
		host.tapObject(20, 11);
		assertEquals(-1, GameData.awardTestNow());
		assertEquals(1, GameData.awards[12][0]);
		// Object 10 closes the cheat window back to the map.
		host.tapObject(20, 10);
		assertTrue(host.runUntil(() -> GameHost.top() == 10, 50));
	}
}
