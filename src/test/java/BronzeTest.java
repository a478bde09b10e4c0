/*
 * Runs the first level's clock fast until its clock type is 0, then wins by swaps and checks the
 * bronze result: time past silver, status normal, default coins paid, next level open.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class BronzeTest {

	@Test
	public void finishingAfterTheSilverTimePaysTheBronzeCoins() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 8);
		host.dismiss();
		host.tapObject(10, GameData.lvlID[0]);
		host.dismiss();
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		Level l = game.getLevel();
		// Each turn is 20 frames of 1000 ms (20 s of game time), then a dismiss at 30 ms frames;
		// at most 10 turns.
		host.frameMs = 1000;
		for (int i = 0; i < 10 && game.getClockType() != 0; i++) {
			host.frames(20);
			host.frameMs = 30;
			host.dismiss();
			host.frameMs = 1000;
		}
		assertEquals(0, game.getClockType());
		host.frameMs = 30;
		for (int i = 0; i < 200 && GameHost.top() != Game.winGameResultID; i++)
			if (!host.swapMove())
				host.dismiss();
		assertTrue(host.runUntil(() -> GameHost.top() == Game.winGameResultID, 400));
		assertTrue(l.time > l.silverTimeMin * 60 + l.silverTimeSec);
		assertEquals(GameData.LVL_NORMAL, GameData.lvlStatus[0]);
		assertEquals(l.defMoney, GameData.Game_Coin);
		assertEquals(1, GameData.getNextLevel());
	}
}
