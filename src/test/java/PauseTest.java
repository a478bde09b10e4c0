/*
 * Pauses the first level and checks that the clock holds, that continue, help, restart and exit
 * work, and that the map then offers the saved game back at its paused time.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class PauseTest {

	@Test
	public void pauseStopsTheClockContinuesHelpsRestartsAndExitsToAMapThatOffersToContinue() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 8);
		host.dismiss();
		host.tapObject(10, GameData.lvlID[0]);
		host.dismiss();
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		int menu = GameMenu.winGameMenuID;
		// Five frames of 1 s each put some time on the clock before pausing.
		host.frameMs = 1000;
		host.frames(5);
		host.frameMs = 30;
		host.dismiss();
		host.tapObject(menu, 58);
		assertEquals(8, GameHost.top());
		String t = game.timeString;
		// Five more 1 s frames while paused must leave the time string unchanged.
		host.frameMs = 1000;
		host.frames(5);
		host.frameMs = 30;
		assertEquals(t, game.timeString);
		host.tapObject(8, 1);
		assertTrue(host.runUntil(() -> GameHost.top() == menu, 50));

		host.tapObject(menu, 58);
		host.tapObject(8, 3);
		assertTrue(host.runUntil(() -> GameHost.top() == 18, 50));
		host.tapObject(18, 37);
		assertTrue(host.runUntil(() -> GameHost.top() == 8, 50));
		// Restart sets the time string back to zero.
		host.tapObject(8, 2);
		assertTrue(host.runUntil(() -> GameHost.top() == menu, 50));
		assertEquals(GameUtility.TimeToStringMS(0), game.timeString);

		host.frameMs = 1000;
		host.frames(5);
		host.frameMs = 30;
		host.dismiss();
		host.tapObject(menu, 58);
		t = game.timeString;
		// Exit keeps the game in GameData.gameState, so tapping level 1 again asks whether to
		// continue.
		host.tapObject(8, 5);
		assertTrue(host.runUntil(() -> GameHost.top() == MenuMap.WinMapID, 50));
		assertNotNull(GameData.gameState);
		host.frames(30);
		host.tapObject(10, GameData.lvlID[0]);
		assertTrue(host.runUntil(() -> GameHost.top() == 9, 50));
		// MenuMap asks with caption 156 and message 157
		assertEquals("Running level", ((MG_TEXT) MG_ENGINE.UI.getWindow(9).GetObject(2)).getTextStr());
		assertEquals(MG_ENGINE.getTexts(157), ((MG_TEXT) MG_ENGINE.UI.getWindow(9).GetObject(3)).getTextStr());
		// Its yes button resumes level 1 with the time held at pause.
		host.tapObject(9, 4);
		assertTrue(host.runUntil(() -> GameHost.top() == menu, 50));
		assertFalse(game.isEndGame());
		assertEquals(0, game.getLevel().ID);
		assertEquals(t, game.timeString);
	}
}
