/*
 * Launches the game, refuses the permissions and expects a non-cancelable exit dialog whose
 * message mentions permissions; after 200 more frames the app controller still reports
 * getNeedWhile.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.jalrorel.sdk.android.AppCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class PermissionRefusedTest {

	@Test
	public void aRefusedPermissionShowsTheExitDialogAndTheGameWaits() throws Exception {
		GameHost host = GameHost.launch();
		assertTrue(host.answerPermissions(false));
		assertTrue(host.awaitDialog());
		AlertDialog exit = (AlertDialog) GameHost.dialog();
		assertTrue(shadowOf(exit).getMessage().toString().contains("permissions"));
		assertFalse(shadowOf(exit).isCancelable());
		host.frames(200);
		assertTrue(AppCtrl.appcontrol.getNeedWhile());
		// A missing engine counts as -1, so this passes when the main menu (window 0) has not
		// opened, whether or not the engine exists.
		assertNotEquals(0, MG_ENGINE.UI == null ? -1 : MG_ENGINE.UI.getActiveWindow());
	}
}
