/**
 * Kills a multiplier item together with the other of the board's first and second items, then
 * posts message 51 carrying the multiplier, the partner's type halved and a duration in ms. Any
 * failed check posts multiplier 1 instead.
 */
public class MultiplierAction implements ItemAction {
	private static int[] time = new int[] { 30000, 30000, 60000, 60000 };
	private static int[] multiplier = new int[] { 2, 5, 5, 5 };

	private void sendMultiplier(int m, int type, int t) {
		int[] arr = new int[5];
		arr[0] = 51;
		arr[1] = 1;
		arr[2] = m;
		arr[3] = type;
		arr[4] = t;

		MG_ENGINE.AddMessage(arr);
	}

	@Override
	public boolean execute(Match3Item item) {
		if (item == null || item.board == null)
			return false;

		item.wakeUp();

		Match3Board board = item.board;
		if (board.firstItem < 0 || board.secondItem < 0) {
			sendMultiplier(1, 0, 0);
			return false;
		}

		board.buildBoard();
		int sx = item.y / Match3Item.itemSize;

		board.killItem(item.col, sx, 43, 3);

		Match3Item item1 = board.items[board.firstItem];
		Match3Item item2 = board.items[board.secondItem];

		if (item1 == null || item2 == null) {
			sendMultiplier(1, 0, 0);
			return false;
		}

		if (item == item1)
			item1 = item2;

		// The partner must be a non-bonus item that is not yet collected.
		if (!(item1.bonus < 0 && item1.collect == false)) {
			sendMultiplier(1, 0, 0);
			return false;
		}

		int l = item.bonusLevel;
		int y2 = item1.y / Match3Item.itemSize;
		board.killItem(item1.col, y2, 43, 3);

		// The bonus level picks both values: level 0 gives x2 for 30000 ms, and level 2 gives x5
		// for 60000 ms.
		sendMultiplier(multiplier[l], item1.type >> 1, time[l]);

		MG_ENGINE.Sound.PlaySound(GameConfig.Sound_BonusMultiplier, 1);

		return true;
	}
}
