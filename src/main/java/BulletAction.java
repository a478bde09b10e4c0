/**
 * Clears the bonus item's column, row or both across an 8 by 8 span, working outward from the
 * item, with waits that grow by 2 per step so the clearing spreads from the centre.
 */
public class BulletAction implements ItemAction {

	private void killItem(Match3Board board, int col, int row, int group, int wait) {
		Match3Item item = board.getItem(col, row);
		if (item != null) {
			item.emitter = 7;
			board.killItem(col, row, group, wait);
		}
	}
	
	public boolean execute(Match3Item item) {
		if (item == null || item.board == null)
			return false;

		
		item.wakeUp();
		int group;
		if (item.group >= 0)
			group = item.group;
		else
			group = 42;
		
		Match3Board board = item.board;
		board.buildBoard();
		int level = item.bonusLevel;
		int row = item.y / Match3Item.itemSize;
		int col = item.col;
		// Level 0 clears the column, 1 the row, 2 both; e.g. a cell 3 rows above waits 5 + 6 = 11.
		if (level == 0 || level == 2) {
			for (int i = row; i >= 0; i--) {
				killItem(board, col, i, group, 5 + ((row - i) << 1));
			}
			for (int i = row + 1; i < 8; i++) {
				killItem(board, col, i, group, 5 + ((i - row) << 1));
			}
		}
		if (level == 1 || level == 2) {
			for (int i = col; i >= 0; i--) {
				killItem(board, i, row, group, 5 + ((col - i) << 1));
			}
			for (int i = col + 1; i < 8; i++) {
				killItem(board, i, row, group, 5 + ((i - col) << 1));
			}
		}
		return true;
	}

}
