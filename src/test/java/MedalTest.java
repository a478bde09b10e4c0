/*
 * Finishes the first level by swaps with short frames, then checks the gold result: status, gold
 * coins, saved time, next level, no saved game state, and level 2's marker shown on the map.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class MedalTest {

	@Test
	public void finishingInTheGoldTimePaysGoldSavesAndOpensTheNextLevel() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 8);
		host.dismiss();
		host.tapObject(10, GameData.lvlID[0]);
		host.dismiss();
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		// Frames of 10 ms advance game time a third as fast as the default 30 ms, so the level
		// ends within the gold time.
		host.frameMs = 10;
		for (int i = 0; i < 200 && GameHost.top() != Game.winGameResultID; i++)
			if (!host.swapMove())
				host.dismiss();
		assertTrue(host.runUntil(() -> GameHost.top() == Game.winGameResultID, 400));
		Level l = game.getLevel();
		assertEquals(GameData.LVL_GOLD, GameData.lvlStatus[0]);
		assertEquals(l.goldMoney, GameData.Game_Coin);
		assertEquals(l.time, GameData.lvlTime[0]);
		assertEquals(1, GameData.getNextLevel());
		assertNull(GameData.gameState);
		host.tapObject(13, 5);
		host.tapObject(13, 5);
		assertEquals(MenuMap.WinMapID, GameHost.top());
		assertTrue(MG_ENGINE.UI.getWindow(10).GetObject(GameData.lvlID[1]).isVisible());
	}
}
