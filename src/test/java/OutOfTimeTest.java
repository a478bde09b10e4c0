/*
 * Lets the clock of index 9, which pays no bronze coins, run out; the retry question (window 9)
 * appears, and its yes button restarts the same level with clock type 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class OutOfTimeTest {

	@Test
	public void runningOutOfTimeOnALevelWithNoBronzeAsksToRetryAndYesRestarts() throws Exception {
		GameHost host = GameHost.startToMenu();
		// Gold on indices 0 to 8 opens the map up to index 9.
		for (int i = 0; i < 9; i++)
			GameData.lvlStatus[i] = GameData.LVL_GOLD;
		assertEquals(0, GameData.levels[9].defMoney);
		host.tapObject(0, 8);
		host.dismiss();
		host.tapObject(10, GameData.lvlID[9]);
		host.dismiss();
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		assertEquals(9, game.getLevel().ID);
		// Each turn runs up to 20 frames of 1000 ms, then dismisses lessons at 30 ms frames if the
		// question is not up yet.
		for (int i = 0; i < 10 && GameHost.top() != 9; i++) {
			host.frameMs = 1000;
			host.runUntil(() -> GameHost.top() == 9, 20);
			host.frameMs = 30;
			if (GameHost.top() != 9)
				host.dismiss();
		}
		assertEquals(9, GameHost.top());
		assertEquals(0, game.getClockType());
		assertTrue(game.isEndGame());
		assertEquals(MG_ENGINE.getTexts(160), ((MG_TEXT) MG_ENGINE.UI.getWindow(9).GetObject(2)).getTextStr());
		host.tapObject(9, 4);
		assertTrue(host.runUntil(() -> GameHost.top() == GameMenu.winGameMenuID, 50));
		assertFalse(game.isEndGame());
		assertEquals(2, game.getClockType());
		assertEquals(9, game.getLevel().ID);
	}
}
