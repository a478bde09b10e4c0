/*
 * Checks that tapping a locked level leaves the map on top and the game ended, while an open level
 * goes through the start window (16) into play with one bonus slot holding bonus 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class MapTest {

	@Test
	public void lockedLevelStaysShutOpenLevelStartsThroughTheBonusChoice() throws Exception {
		GameHost host = GameHost.startToMenu();
		GameData.setGlobalParam(new int[] {0, 0, GameData.LVL_GOLD, 60});
		GameData.setGamerBonusLevel(0, 1);
		host.tapObject(0, 8);
		host.dismiss();
		assertEquals(MenuMap.WinMapID, GameHost.top());
		// Index 2 stays shut: the map stays on top and the game keeps its end state.
		host.tapObject(10, GameData.lvlID[2]);
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		assertEquals(MenuMap.WinMapID, GameHost.top());
		assertTrue(game.isEndGame());

		host.tapObject(10, GameData.lvlID[1]);
		assertTrue(host.runUntil(() -> GameHost.top() == MenuStartGame.winMenuStartGameID, 20));
		host.tapObject(16, 6);
		host.tapObject(16, 39);
		host.dismiss();
		assertEquals(GameMenu.winGameMenuID, GameHost.top());
		assertEquals(1, game.getLevel().ID);
		assertEquals(1, game.bonusSlot.length);
		assertEquals(0, game.bonusSlot[0].ID);
		assertFalse(game.isEndGame());
	}
}
