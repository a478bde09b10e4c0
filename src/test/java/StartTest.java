import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.ProfileManager;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.GUI;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.WindowController;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class StartTest {

	@Test
	public void startsFromTheLauncherToTheMainMenu() throws Exception {
		GameHost host = GameHost.launch();
		assertTrue(host.answerPermissions(true));
		assertTrue(host.awaitDialog());
		host.pressDialog(DialogInterface.BUTTON_NEGATIVE);
		// The UI null check comes first: the engine's UI may not exist yet while the loader runs.
		assertTrue(host.runUntil(() -> MG_ENGINE.UI != null && MG_ENGINE.UI.getActiveWindow() == 0, 2000));
		assertNotNull(HCLib.getGUI());
		assertNotNull(Profile.active);
		assertSame(Profile.active, ProfileManager.getActiveProfile());
		assertEquals(80, GameData.levels.length);

		// Two message boxes of the SDK's GUI over the game, the lower one closed first: each
		// brings back the screen that was under it, and the game's screen is current again.
		Display display = Display.getDisplay(null);
		// The game's screen is captured before any box opens, so the last wait can check that this
		// same object is current again.
		Displayable game = display.getCurrent();
		GUI gui = HCLib.getGUI();
		Button[] ok = { new Button("OK", null, null, null) };
		WindowController first = gui.showMessageBox(new Label("First"), null, ok, null);
		// The box appears asynchronously, so the test polls until the current screen changes.
		assertTrue(host.runUntilMs(() -> display.getCurrent() != game, 2000));
		// Kept so the second wait can see the second box replace the first one.
		Displayable firstForm = display.getCurrent();
		WindowController second = gui.showMessageBox(new Label("Second"), null, ok, null);
		assertTrue(host.runUntilMs(() -> display.getCurrent() != firstForm, 2000));
		// The lower box closes first. This is the order under test: the last wait needs the game's
		// screen back, not the first box's form.
		first.close();
		// the first box's thread has taken up its close before the second one is closed
		Thread.sleep(200);
		second.close();
		assertTrue(host.runUntilMs(() -> display.getCurrent() == game, 2000));
	}
}
