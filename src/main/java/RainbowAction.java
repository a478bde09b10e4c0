/**
 * Runs a rainbow bonus that was swapped with a plain item: it kills both swapped items, then kills
 * a random share of the board's items matching the partner's type, with the share set by the bonus
 * level. It returns false when there is no board or swapped pair, when the partner is a bonus or
 * is being collected, or when the share rounds down to zero.
 */
public class RainbowAction implements ItemAction {
	/**
	 * Percentage killed for bonus levels 0 to 3.
	 */
	private static int killPct[] = {20, 50, 100, 100};
	/**
	 * Static scratch list of at most 64 item positions, reused on every call.
	 */
	private static int[] tmpList = new int[64];
	
	public boolean execute(Match3Item bonus) {
		if (bonus == null || bonus.board == null) {
			return false;
		}
		
		bonus.wakeUp();
		
		Match3Board board = bonus.board;
		if (board.firstItem < 0 || board.secondItem < 0) {
			return false;
		}
		
		board.buildBoard();
		
		int itemsCount;
		int itemType;
		int killCount;
		int bonusLevel = bonus.bonusLevel;
		
		Match3Item item1, item2, item;
		
		board.killItem(bonus.col, bonus.y / Match3Item.itemSize, 44, 3);
		
		item1 = board.items[board.firstItem];
		item2 = board.items[board.secondItem];
		
		if (item1 == null || item2 == null) {
			return false;
		}
		
		item = (bonus == item1)? item2 : item1;
		
		if (item.bonus >= 0 || item.collect) {
			return false;
		}
		
		board.killItem(item.col, item.y / Match3Item.itemSize, 44, 3);
		
		// The item's type shifted right by one, plus one, is passed to getItemsByMask.
		itemType = item.type >> 1;

		itemsCount = board.getItemsByMask(itemType + 1, tmpList);
		
		System.out.println("Use Rainbow for item type: " + itemType + ", count: " + itemsCount);
		
		// Integer percentage: level 1 with 7 matches kills 50*7/100 = 3; level 0 with 4 matches
		// gives 0 and returns false.
		killCount = killPct[bonusLevel] * itemsCount / 100;
		
		System.out.println("Kill item type: " + itemType + ", count: " + killCount);
		
		if (killCount == 0) {
			return false;
		}
		
		int ind;
		int pos;
		
		// Drops itemsCount - killCount random entries one at a time, closing each gap, so exactly
		// killCount positions remain; 7 matches and 3 kills take 4 removals.
		for (int i = itemsCount - killCount; i > 0; i--) {
			ind = Utility.getRandom(itemsCount);
			pos = 0;
			for (int n = 0; n < itemsCount; n++) {
				if (ind != n) {
					tmpList[pos++] = tmpList[n];
				}
			}
			itemsCount--;
		}
		
		for (int i = 0; i < itemsCount; i++) {
			board.killItem(tmpList[i], 44, 3);
		}
		
		MG_ENGINE.Sound.PlaySound(GameConfig.Sound_BonusRainbow, 1);
		
		return true;
	}

}
