/*
 * Steps through the help window's pages with its back (38), forward (39) and close (37) buttons,
 * reading the page counter (41) and the page text (40).
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class HelpTest {

	private static String text(int obj) {
		return ((MG_TEXT) MG_ENGINE.UI.getWindow(18).GetObject(obj)).getTextStr();
	}

	/** The help pages go forward and back, stop at both ends, and close back to the menu. */
	@Test
	public void pagesGoForwardAndBack() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 6);
		assertTrue(host.runUntil(() -> GameHost.top() == 18, 50));
		assertEquals("1/5", text(41));
		host.tapObject(18, 38);
		assertEquals("1/5", text(41));
		// Five forward taps from page 1: four of them reach 5/5, and the fifth shows that the
		// counter stops there.
		for (int i = 2; i <= 6; i++)
			host.tapObject(18, 39);
		assertEquals("5/5", text(41));
		assertEquals(MG_ENGINE.getTexts(140), text(40));
		host.tapObject(18, 38);
		assertEquals("4/5", text(41));
		assertEquals(MG_ENGINE.getTexts(139), text(40));
		host.tapObject(18, 37);
		assertTrue(host.runUntil(() -> GameHost.top() == 0, 50));
	}
}
