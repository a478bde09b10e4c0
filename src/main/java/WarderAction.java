/**
 * Spends a kill budget, taken from killPct by the item's bonus level, on board items matched by
 * mask 111. It picks them at random with no repeats and sets how much of each chain to delete. The
 * chosen indexes then go to game.delChains, and the bonus sound plays.
 */
public class WarderAction implements ItemAction {
	private Game game;
	private static int[] killPct = {1, 5, 200, 200};

	private static int[] tmpList = new int[64];
	private static int[] chains = new int[64];

	public void setGame(Game game) {
		this.game = game;
	}

	@Override
	public boolean execute(Match3Item item) {
		if (item == null || item.board == null)
			return false;
		item.wakeUp();
		Match3Board board = item.board;
		int bonusLevel = item.bonusLevel;

		int n = board.getItemsByMask(111, tmpList);
		System.out.println("Use Warder count: " + n);
		int N = killPct[bonusLevel];
		System.out.println("Kill item count: " + N);
		if (n == 0)
			return false;
		if (N == 0)
			return false;
		Match3Item[] _items = board.items;
		int max = 0;
		for (int i = 0; i < n; i++)
			max += _items[tmpList[i]].chain;
		// Caps the budget at the total chain length of all candidates.
		if (N > max)
			N = max;
		int nn = 0;
		int rnd;
		int j;
		int dl;
		while (N > 0 && n > 0) {
			rnd = n > 1 ? Utility.getRandom(n) : 0;
			j = 0;
			for (int i = 0; i < n; i++) {
				if (rnd == i) {
					nn++;
					chains[nn - 1] = tmpList[i];
					Match3Item item1 = _items[tmpList[i]];
					item1.sleep();
					// A full chain is removed when the budget covers it, otherwise only one link.
					// Example: with budget 5 and chains 3 then 4, the first gives 3 (budget 2) and
					// the second gives 1 (budget 1).
					dl = (N >= item1.chain) ? item1.chain : 1;
					item1.delChain = dl;
					N -= dl;
				} else {
					// Compacts the list without the picked entry, so with n-- below each item is
					// chosen once at most.
					tmpList[j] = tmpList[i];
					j++;
				}
			}
			n--;
		}
		game.delChains(chains, nn);
		System.out.println("N=" + n + ", delN=" + N);
		MG_ENGINE.Sound.PlaySound(GameConfig.Sound_BonusWarder, 1);
		return true;
	}

}
