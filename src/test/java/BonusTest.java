import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class BonusTest {

	/** Choice buttons of bonuses 0..7 in window 16, the HUD's slot buttons, and the bonuses of each start. */
	private static final int[] CHOICE = { 6, 2, 5, 7, 16, 17, 19, 35 }, SLOT = { 15, 26, 37 };
	/**
	 * One row per start of level 25; a row may hold at most as many bonuses as SLOT has slots
	 * (three).
	 */
	private static final int[][] STARTS = { { 1, 5, 0 }, { 6, 7, 2 }, { 3 }, { 4 } };
	/** What each bonus changes in look(), and from what to what (1 turns the clock back, 7 shuffles the colours). */
	private static final int[] SHOWS = { 0, 4, 0, 0, 0, 1, 2, 3 };
	/**
	 * Expected was>now of the look() field that SHOWS picks; for example, bonus 5 frees one of the
	 * four chains (4>3). Null means only a direction or a difference is checked.
	 */
	private static final String[] CHANGE = { "0>1", null, "0>1", "0>1", "0>1", "4>3", "0>3", null };
	/** Fewest items that a bonus on the board destroys when swapped: 3x3, a column, itself and its partner (plus a fifth of a colour). */
	private static final int[] KILLS = { 9, 0, 8, 2, 4 };

	/** Items that are bonus id, chains, crystals, the colours row by row, the clock. */
	private static String[] look(Game g, int id) {
		Match3Board b = g.getBoard();
		int n = 0, chains = 0, z = Match3Board.itemSize;
		char[] colours = new char[64];
		for (Match3Item it : b.items)
			if (it != null && it.y >= 0 && it.y < 8 * z) {
				chains += it.chain;
				n += it.bonus == id ? 1 : 0;
				// Colour digit is type / 2, so two types share one digit; a cell with no item
				// stays '\0'.
				colours[it.y / z * 8 + it.x / z] = (char) ('0' + it.type / 2);
			}
		return new String[] { "" + n, "" + chains, "" + b.getCrystals(new int[64]), new String(colours), g.timeString };
	}

	private static Match3Item find(Game g, int id) {
		for (Match3Item it : g.getBoard().items)
			if (it != null && it.bonus == id)
				return it;
		return null;
	}

	/** Waits out awards and closes lessons; the slot lesson closes only by a tap on its cursor, which is on the slot. */
	private static void lessons(GameHost host) throws Exception {
		// Window 7 is only waited out with frames; window 15 closes through object 1 when object 2
		// shows, otherwise through the slot cursor.
		for (host.frames(40); GameHost.top() == 15 || GameHost.top() == 7; host.frames(30))
			if (GameHost.top() == 7)
				continue;
			else if (MG_ENGINE.UI.getWindow(15).GetObject(2).isVisible())
				host.tapObject(15, 1);
			else {
				int[] p = ((GameMenu) MG_ENGINE.UI.getWindow(GameMenu.winGameMenuID)).getSlotPos();
				host.tap(p[0], p[1]);
			}
	}

	/**
	 * Level 25 (four chained items) is started four times with the bonuses of STARTS. Before a slot
	 * is used it gets one force more than its bonus needs, in those colours only. A bonus that the
	 * slot puts on the board is then swapped with its neighbour.
	 */
	@Test
	public void eachBonusActsFromItsSlotAndCostsItsForce() throws Exception {
		GameHost host = GameHost.startToMenu();
		// Indices 0..23 get gold, ahead of level 25 at index 24.
		for (int i = 0; i < 24; i++)
			GameData.lvlStatus[i] = GameData.LVL_GOLD;
		GameData.setGlobalParam(new int[] { 6, 1 });
		host.tapObject(0, 8);
		host.dismiss();
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		int menu = GameMenu.winGameMenuID;
		for (int[] ids : STARTS) {
			host.tapObject(10, GameData.lvlID[24]);
			// Window 9 does not come up on every start; when it does, object 5 moves on past it.
			if (host.runUntil(() -> GameHost.top() == 9, 10))
				host.tapObject(9, 5);
			assertTrue(host.runUntil(() -> GameHost.top() == 16, 50));
			for (int id : ids)
				host.tapObject(16, CHOICE[id]);
			host.tapObject(16, 39);
			host.dismiss();
			// the multiplier that bonus 3 left on in the run before does not carry over
			assertFalse(game.multiMode);
			for (int s = 0; s < ids.length; s++) {
				int id = ids[s], k = SHOWS[id], sum = 0;
				int[] need = GameData.getBonus(id).items[0], force = new int[4];
				for (int j = 0; j < 4; j++)
					sum += game.energyCount[j] = force[j] = need[j] > 0 ? need[j] + 1 : 0;
				String[] was = look(game, id);
				lessons(host);
				// The slot is tapped only if the lessons left the force as set; otherwise the
				// checks below fail.
				if (game.energyCount[0] + game.energyCount[1] + game.energyCount[2] + game.energyCount[3] == sum)
					host.tapObject(menu, SLOT[s]);
				for (int j = 0; j < 4; j++)
					assertEquals("bonus " + id, force[j] - need[j], game.energyCount[j]);
				host.runUntil(() -> !game.isAnimation(), 100);
				host.frames(40);
				String[] now = look(game, id);
				if (CHANGE[id] != null)
					assertEquals("bonus " + id, CHANGE[id], was[k] + ">" + now[k]);
				else
					assertTrue("bonus " + id, id == 1 ? now[k].compareTo(was[k]) < 0 : !now[k].equals(was[k]));
				int d = game.getLevel().destroyed;
				Match3Item it;
				// A lesson coming up during the swap stops it; the player swaps again.
				for (int t = 0; t < 5 && k == 0 && (it = find(game, id)) != null; t++) {
					lessons(host);
					// Drags from the item's centre one cell to the right, or to the left when it
					// sits in the last column (col 7).
					int h = Match3Board.itemSize / 2, x = game.getBoardX() + it.x + h, y = game.getBoardY() + it.y + h;
					host.drag(x, y, x + (it.col < 7 ? 2 * h : -2 * h), y);
					host.runUntil(() -> !game.isAnimation(), 200);
				}
				assertNull("bonus " + id, find(game, id));
				// Items destroyed since before the swap: at least KILLS for a bonus that sat on
				// the board, otherwise any number.
				assertTrue("bonus " + id, game.getLevel().destroyed - d >= (k == 0 ? KILLS[id] : 0));
				// Bonus 3 must leave the multiplier on; the next start checks that it has gone off
				// again.
				assertTrue(id != 3 || game.multiMode);
			}
			lessons(host);
			// Leaves the level through object 58 and window 8, which must end on the map.
			host.tapObject(menu, 58);
			host.tapObject(8, 5);
			host.dismiss();
			assertEquals(MenuMap.WinMapID, GameHost.top());
		}
	}
}
