import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class LessonAwardTest {

	private static String text(int win, int obj) {
		return ((MG_TEXT) MG_ENGINE.UI.getWindow(win).GetObject(obj)).getTextStr();
	}

	/**
	 * The map shows its first lesson after the first story page. With levels 2 to 20 won, winning
	 * level 1 makes the tenth gold medal: its award pops up and closes after 3 s.
	 */
	@Test
	public void firstMapLessonAndTheAwardWonByAFinishedLevel() throws Exception {
		GameHost host = GameHost.startToMenu();
		// Indices 1 to 19 are levels 2 to 20; index 0, level 1, is left for the test to win.
		for (int i = 1; i < 20; i++)
			GameData.lvlStatus[i] = GameData.LVL_GOLD;
		host.tapObject(0, 8);
		assertTrue(host.runUntil(() -> GameHost.top() == 27, 100));
		host.tapObject(27, 7);
		assertTrue(host.runUntil(() -> GameHost.top() == 15, 100));
		assertEquals(MG_ENGINE.getTexts(158), text(15, 5));
		host.dismiss();
		host.tapObject(10, GameData.lvlID[0]);
		host.dismiss();
		// Plays up to 200 moves; when no swap can be made, the popup in the way is dismissed.
		for (int i = 0; i < 200 && GameHost.top() != Game.winGameResultID; i++)
			if (!host.swapMove())
				host.dismiss();
		// Taps through the result (object 5) and the map (object 7) until award window 7 shows,
		// for at most 9 rounds.
		for (int i = 0; i < 9 && GameHost.top() != 7; i++)
			if (GameHost.top() == Game.winGameResultID || GameHost.top() == 27)
				host.tapObject(GameHost.top(), GameHost.top() == 27 ? 7 : 5);
			else
				host.runUntil(() -> GameHost.top() == 7 || GameHost.top() == Game.winGameResultID, 100);
		assertEquals(7, GameHost.top());
		assertEquals(MG_ENGINE.getTexts(GameData.AwardText[10]), text(7, 7));
		// The award closes by itself after 3 s; 200 frames are allowed for that.
		assertTrue(host.runUntil(() -> GameHost.top() != 7, 200));
		assertEquals(1, GameData.awards[10][0]);
	}
}
