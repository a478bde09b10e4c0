/*
 * Launches the game twice, and the first run accepts the terms with the negative button. That
 * stores terms_of_use_read and clears getNeedWhile. The second launch, reading the stored flag, is
 * expected to show no dialog and not wait.
 */
import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;

import com.jalrorel.sdk.android.AppCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class TermsTest {

	@Test
	public void theTermsAnswerIsStoredAndNotAskedAgain() throws Exception {
		GameHost first = GameHost.launch();
		first.answerPermissions(true);
		assertTrue(first.awaitDialog());
		first.pressDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(first.activity.getSharedPreferences("s4ePrivacyGDPR", Context.MODE_PRIVATE)
				.getBoolean("terms_of_use_read", false));
		assertFalse(AppCtrl.appcontrol.getNeedWhile());

		GameHost second = GameHost.launch();
		second.answerPermissions(true);
		// The sleep and idle give a dialog time to appear before the test asserts that none did.
		Thread.sleep(200);
		second.idle();
		assertNull(GameHost.dialog());
		assertFalse(AppCtrl.appcontrol.getNeedWhile());
	}
}
