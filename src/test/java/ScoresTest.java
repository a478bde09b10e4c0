import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class ScoresTest {

	/**
	 * A level played to its end puts the player's score into the local records; the result's
	 * "records" shows them with the player's row marked.
	 */
	@Test
	public void finishedLevelScoreIsInTheLocalRecords() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 8);
		host.dismiss();
		host.tapObject(10, GameData.lvlID[0]);
		host.dismiss();
		for (int i = 0; i < 200 && GameHost.top() != 13; i++)
			if (!host.swapMove())
				host.dismiss();
		assertTrue(host.runUntil(() -> GameHost.top() == 13, 400));
		assertTrue(GameData.Game_Score > 0);
		host.frames(300);
		// Object 26 of the result is "records"; it opens window 14.
		host.tapObject(13, 26);
		assertTrue(host.runUntil(() -> GameHost.top() == 14, 300));

		MG_CONTAINER row = (MG_CONTAINER) ((MG_CONTAINER) MG_ENGINE.UI.getWindow(14).GetObject(8)).GetElement(0);
		assertEquals(GameData.Gamer_Name, ((MG_TEXT) row.GetChildren(2)).getTextStr());
		assertEquals(Long.toString(GameData.Game_Score), ((MG_TEXT) row.GetChildren(3)).getTextStr());
		// Parameter 4 of the row's animation is 1 on the player's row.
		assertEquals(1, ((MG_ANIMATION) row.GetChildren(0)).getParametrs(4));
	}
}
