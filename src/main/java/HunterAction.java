/**
 * Bonus action run on a board item: it kills every crystal on that item's board, then sets bit 0
 * of the type of up to addCrystall[bonusLevel] randomly chosen board items through Game, and plays
 * a sound. setGame must be called before execute, and tmpList is a static buffer shared by every
 * instance.
 */
public class HunterAction implements ItemAction {
    private static int[] addCrystall = new int[]{3, 7, 10, 10};

    private Game game;

    private static int[] tmpList = new int[64];

    public void setGame(Game game) {
        this.game = game;
    }

    @Override
    public boolean execute(Match3Item actItem) {
        if (actItem == null || actItem.board == null) {
            return false;
        }
        actItem.wakeUp();
        Match3Board board = actItem.board;

        int level = actItem.bonusLevel;
        int n = board.getCrystals(tmpList);
        for (int i = 0; i < n; i++)
            board.killItem(tmpList[i], 46, 3);
        n = board.getItems(tmpList);
        Match3Item[] items = board.items;
        // bonusLevel indexes a four-entry table, so it must be 0 to 3; the count is capped at the
        // number of items found.
        int ta = addCrystall[level];
        if (ta > n) {
            ta = n;
        }
        // Each pass picks one of the first n entries and compacts the others to the front, so no
        // item is picked twice.
        for (; ta > 0 && n > 0; n--) {
            int ind = (n > 1) ? Utility.getRandom(n) : 0;
            int jj = 0;
            for (int j = 0; j < n; j++) {
                if (ind == j) {
                    Match3Item zone = items[tmpList[j]];
                    game.changeItemType(zone, zone.type | 1);
                    ta--;
                } else {
                    tmpList[jj++] = tmpList[j];
                }
            }
        }
        MG_ENGINE.Sound.PlaySound(GameConfig.Sound_BonusHunter, 1);
        return true;
    }
}
