import org.junit.Test;
import org.junit.runner.RunWith;

import android.content.DialogInterface;

/**
 * The start command (README): Android starts the launcher Activity under Robolectric, the user
 * grants the permissions and accepts the terms, the GL host draws frames, and each engine window
 * is printed as it opens, ending at the main menu (window 0).
 */
@RunWith(GameTestRunner.class)
public class Start {

	/**
	 * -2 is neither the -1 used before the UI exists nor any window shown so far, so the first
	 * poll always prints.
	 */
	private int shown = -2;

	/**
	 * Polled by runUntil: prints a line only when the active window changes, and is true once
	 * window 0 is active.
	 */
	private boolean opened() {
		int win = MG_ENGINE.UI == null ? -1 : MG_ENGINE.UI.getActiveWindow();
		if (win != shown) {
			shown = win;
			System.out.println("window " + win + (win < 0 ? " (loader)" : " " + MG_ENGINE.UI.getWindow(win).getClass().getName()));
		}
		return win == 0;
	}

	@Test
	public void start() throws Exception {
		GameHost host = GameHost.launch();
		System.out.println("launched " + host.activity.getClass().getName());
		host.answerPermissions(true);
		if (host.awaitDialog()) {
			System.out.println("terms dialog: accepted");
			// The negative button is the one that stores the acceptance, as TermsTest checks.
			host.pressDialog(DialogInterface.BUTTON_NEGATIVE);
		}
		if (!host.runUntil(this::opened, 2000))
			throw new AssertionError("the main menu did not open");
	}
}
