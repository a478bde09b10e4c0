import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class MainMenuTest {

	/**
	 * Options, help, trophies and play open their windows and the back key returns (from the map
	 * after the first story page); back on the menu asks to exit, "no" stays and "yes" makes the
	 * engine's loop return its exit state, on which the renderer calls Main.Exit (System.exit).
	 */
	@Test
	public void eachButtonOpensItsWindowAndBackAsksToExit() throws Exception {
		GameHost host = GameHost.startToMenu();
		// Pairs of main-menu button and the window it opens: options, help, trophies, then play
		// (story window 27).
		int[][] opens = { { 4, 3 }, { 6, 18 }, { 5, 4 }, { 8, 27 } };
		for (int[] o : opens) {
			host.tapObject(0, o[0]);
			assertTrue("button " + o[0], host.runUntil(() -> GameHost.top() == o[1], 50));
			host.key(KeyEvent.KEYCODE_BACK);
		}
		// Back from the story window leaves the map (10) on top, not the menu; one more back
		// returns to the menu.
		assertEquals(10, GameHost.top());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.runUntil(() -> GameHost.top() == 0, 50));
		host.key(KeyEvent.KEYCODE_BACK);
		// Back on the menu opens the exit question, window 12; its object 4 is "no".
		assertEquals(12, GameHost.top());
		host.tapObject(12, 4);
		assertTrue(host.runUntil(() -> GameHost.top() == 0, 50));
		host.key(KeyEvent.KEYCODE_BACK);
		// tapThenLoop returns the loop's state; -2 is the exit state, and the engine keeps it
		// afterwards.
		assertEquals(-2, host.tapThenLoop(MG_ENGINE.UI.getWindow(12).GetObject(3)));
		assertEquals(-2, MG_ENGINE.getEngineState());
	}
}
