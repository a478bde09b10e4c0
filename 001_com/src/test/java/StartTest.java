import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.ProfileManager;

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
		assertTrue(host.runUntil(() -> MG_ENGINE.UI != null && MG_ENGINE.UI.getActiveWindow() == 0, 2000));
		assertNotNull(HCLib.getGUI());
		assertNotNull(Profile.active);
		assertSame(Profile.active, ProfileManager.getActiveProfile());
		assertEquals(80, GameData.levels.length);
	}
}
