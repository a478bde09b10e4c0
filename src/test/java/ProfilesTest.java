import static org.junit.Assert.*;

import com.jalrorel.sdk.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class ProfilesTest {

	private static MG_WINDOW win(int id) {
		return MG_ENGINE.UI.getWindow(id);
	}

	/** Opens the keyboard from "add" and waits until it has slid up. */
	private static void keyboard(GameHost host) throws Exception {
		host.tapObject(26, 4);
		// Window 17 is the keyboard; it has finished sliding up when its object 0 sits at y 0.
		assertTrue(host.runUntil(() -> GameHost.top() == 17 && win(17).GetObject(0).getY() == 0, 100));
	}

	/** Taps the key that shows the letter. */
	private static void type(GameHost host, String letters) throws Exception {
		// Scans key objects 47 to 79 for the key whose label is the letter; a letter that no key
		// shows is skipped without a tap.
		for (char c : letters.toCharArray())
			for (int id = 47; id <= 79; id++)
				if (((MG_BUTTON) win(17).GetObject(id)).getTextStr().equals("" + c))
					host.tapObject(17, id);
	}

	/**
	 * Cancel on the keyboard adds nothing; a typed name becomes a new active profile; a tapped row
	 * becomes active; delete removes the active profile after "yes".
	 */
	@Test
	public void addThroughKeyboardActivateAndDelete() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 4);
		host.tapObject(3, 12);
		assertTrue(host.runUntil(() -> GameHost.top() == 26, 50));
		assertEquals(1, ProfileManager.getProfileQty());

		keyboard(host);
		// Object 6 of the keyboard cancels.
		host.tapObject(17, 6);
		assertTrue(host.runUntil(() -> GameHost.top() == 26, 100));
		assertEquals(1, ProfileManager.getProfileQty());

		keyboard(host);
		type(host, "ANN");
		// Object 46 confirms the typed name.
		host.tapObject(17, 46);
		assertTrue(host.runUntil(() -> GameHost.top() == 26, 100));
		// The new profile is appended after the first one and becomes active.
		assertArrayEquals(new String[] { "PLAYER", "ANN" }, ProfileManager.getProfileNames());
		assertEquals(1, ProfileManager.getActiveProfileIndex());
		assertEquals("ANN", GameData.Gamer_Name);

		host.tap(((MG_CONTAINER) win(26).GetObject(10)).GetElement(0));
		assertEquals(0, ProfileManager.getActiveProfileIndex());
		assertEquals("PLAYER", GameData.Gamer_Name);

		// Delete (object 5) asks on window 9; "yes" (object 4) removes the active profile, PLAYER.
		host.tapObject(26, 5);
		assertTrue(host.runUntil(() -> GameHost.top() == 9, 50));
		host.tapObject(9, 4);
		assertTrue(host.runUntil(() -> GameHost.top() == 26, 50));
		assertArrayEquals(new String[] { "ANN" }, ProfileManager.getProfileNames());
	}
}
