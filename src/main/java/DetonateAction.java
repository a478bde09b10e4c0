public class DetonateAction implements ItemAction {

	/**
	 * Cells blown up per bonus level 0 to 2, as {dx (columns), dy (rows)} from the bomb; {0, 0} is
	 * the bomb itself. Level 0 is the 3x3 square, 1 adds the cells two steps away in line, 2 is
	 * the 5x5 square.
	 */
	public static int[][][] tnt = {
		{ {0, 0}, {-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1} },
		{ {0, 0}, {-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1},
		  {0, -2}, {-2, 0}, {2, 0}, {0, 2} },
		{ {0, 0}, {-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1},
		  {-2, -2}, {-1, -2}, {0, -2}, {1, -2}, {2, -2}, {-2, -1}, {2, -1}, {-2, 0}, {2, 0},
		  {-2, 1}, {2, 1}, {-2, 2}, {-1, 2}, {0, 2}, {1, 2}, {2, 2} }
	};

	/**
	 * Blows up the tnt cells around the item and returns true. It returns false, with nothing
	 * done, when the item or its board is missing. bonusLevel must be 0 to 2.
	 */
	public boolean execute(Match3Item item) {
		if (item == null || item.board == null)
			return false;

		item.wakeUp();
		int group;
		// Items without a group get group 42.
		if (item.group >= 0)
			group = item.group;
		else
			group = 42;

		Match3Board board = item.board;
		board.buildBoard();
		int[][] cells = tnt[item.bonusLevel];
		// Board row from the pixel position: y 150 with an itemSize of 50 gives row 3.
		int row = item.y / Match3Item.itemSize;
		int col = item.col;
		// The wait grows by 2 per ring, so the blast spreads outward from the bomb; killItem skips
		// cells outside the board and empty ones.
		for (int i = 0; i < cells.length; i++) {
			// The ring is the larger offset: {-2, 1} is ring 2, so it waits DETONATE_DELAY + 4.
			int ring = Math.max(Math.abs(cells[i][0]), Math.abs(cells[i][1]));
			board.killItem(col + cells[i][0], row + cells[i][1], group, GameConfig.DETONATE_DELAY + (ring << 1));
		}
		return true;
	}

}
