/*
 * Drives the game from its menu through the awards window, one award's info window and the quest
 * book, checking which window is on top and which text each shows.
 */
import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class AwardsTest {

	/**
	 * Throws ClassCastException if that object is not an MG_TEXT.
	 */
	private static String text(int win, int obj) {
		return ((MG_TEXT) MG_ENGINE.UI.getWindow(win).GetObject(obj)).getTextStr();
	}

	/**
	 * Won awards show in the list and open their info; the quest book opens at the last page seen
	 * and pages back and forward within the pages seen.
	 */
	@Test
	public void listInfoAndQuestBook() throws Exception {
		GameHost host = GameHost.startToMenu();
		GameData.setGlobalParam(new int[] { 7, 1 });
		GameData.setGlobalParam(new int[] { 8, 1 });
		GameData.pageBook = 3;
		host.tapObject(0, 5);
		assertTrue(host.runUntil(() -> GameHost.top() == 4, 50));
		MG_WINDOW w = MG_ENGINE.UI.getWindow(4);
		assertTrue(w.GetObject(17).isVisible());
		assertFalse(w.GetObject(4).isVisible());
		host.tapObject(4, 17);
		assertTrue(host.runUntil(() -> GameHost.top() == 5, 50));
		assertEquals(MG_ENGINE.getTexts(86), text(5, 4));
		host.tapObject(5, 6);
		assertTrue(host.runUntil(() -> GameHost.top() == 4, 50));

		host.tapObject(4, 19);
		assertTrue(host.runUntil(() -> GameHost.top() == 27, 50));
		assertEquals(MG_ENGINE.getTexts(179), text(27, 4));
		host.tapObject(27, 9);
		// Object 9 steps forward and 8 back; forward at the last page seen leaves text 179.
		assertEquals(MG_ENGINE.getTexts(179), text(27, 4));
		host.tapObject(27, 8);
		host.tapObject(27, 8);
		// Two steps back reach 177 and one forward gives 178, so the pages map to consecutive
		// texts.
		assertEquals(MG_ENGINE.getTexts(177), text(27, 4));
		host.tapObject(27, 9);
		assertEquals(MG_ENGINE.getTexts(178), text(27, 4));
		host.tapObject(27, 7);
		assertTrue(host.runUntil(() -> GameHost.top() == 4, 50));
		host.key(KeyEvent.KEYCODE_BACK);
		// Back from the awards window goes straight to window 0.
		assertEquals(0, GameHost.top());
	}
}
