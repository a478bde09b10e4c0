import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class LevelTest {

	@Test
	public void theFirstLevelFillsFromItsDataAndMatchesCollectCrystals() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 8);
		host.dismiss();
		host.tapObject(10, GameData.lvlID[0]);
		host.dismiss();
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		assertEquals(GameMenu.winGameMenuID, GameHost.top());
		assertEquals(0, game.getLevel().ID);
		assertEquals(GameData.levels[0].gems, game.maxCrystals);
		// type >> 1 drops the low bit, and the kind left must be one of the first five.
		for (Match3Item item : game.getBoard().items)
			assertTrue(item.type >> 1 < 5);
		// the level's track replaced the menu's; the sound pool plays nothing in its first 2 s
		assertEquals("snd/map.ogg", GameHost.music());
		// A real sleep, not frames: the sound pool is not among the instrumented classes, so its
		// delay runs on wall time.
		Thread.sleep(2100);
		for (int i = 0; i < 60 && game.crystals == 0; i++)
			if (!host.swapMove())
				host.dismiss();
		assertTrue(game.score > 0);
		assertTrue(game.crystals > 0);
		List<String> sounds = GameHost.played();
		assertTrue(sounds.contains("snd/item_destroy.ogg"));
		assertTrue(sounds.contains("snd/add_crystal_1.ogg"));
		for (int i = 0; i < 200 && GameHost.top() != Game.winGameResultID; i++)
			if (!host.swapMove())
				host.dismiss();
		assertTrue(host.runUntil(() -> GameHost.top() == Game.winGameResultID, 400));
		// matches that follow each other within 1100 ms made a combo of at least 2
		assertTrue(game.getLevel().bestCombo >= 2);

		// With the tutorial done, the next level hints at a move once the board was left alone 10 s.
		host.tapObject(13, 5);
		// The second tap on result object 5 returns to the map, as MedalTest also checks.
		host.tapObject(13, 5);
		host.dismiss();
		// Set directly so that level 2 starts without lessons, which would keep the hint from
		// showing.
		Lessons.lessonsComplete = true;
		host.tapObject(10, GameData.lvlID[1]);
		host.dismiss();
		Match3Board b = game.getBoard();
		// This tap selects a board item, and the idle time counts from it.
		host.tap(game.getBoardX() + 5, game.getBoardY() + 5);
		assertTrue(b.selectedItem >= 0);
		// With 30 ms frames, 300 frames are 9 s, short of the 10 s idle time, and 340 frames are
		// 10.2 s, past it.
		host.frames(300);
		assertNull(game.showHintAt(b.moves[0][0], b.moves[0][1]));
		host.frames(40);
		assertNotNull(game.showHintAt(b.moves[0][0], b.moves[0][1]));
	}
}
