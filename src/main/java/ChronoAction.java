/**
 * Asks the game to add -20, -60 or -180 time for bonus levels 0, 1 and 2; returns false without an
 * item, board or game.
 */
public class ChronoAction implements ItemAction {
	
	private static int[] time = {-5 * 4, -5 * 12, -5 * 36};
	private Game game;
	
	public void setGame(Game g) {
		game = g;
	}

	public boolean execute(Match3Item item) {
		if (item == null || item.board == null || game == null)
			return false;
		
		int level = item.bonusLevel;
		game.addTimeTask(time[level], (Integer)item.userData);

		return true;
	}

}
