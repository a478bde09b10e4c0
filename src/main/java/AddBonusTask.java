/**
 * Plays a set of particle emitters at one point while a countdown runs, then turns a board item
 * into a bonus. initTask places every emitter at task[2], task[3]; executeTask advances them,
 * counts task[4] down by dt and, once it reaches zero, writes bonus task[1] into the item at board
 * index task[0]. It returns 1 until both the countdown and all particles are done.
 */
public class AddBonusTask implements Task {
	
	private Match3Board board;
	private Emitter[] emitters;
	
	public AddBonusTask(Match3Board board, Emitter[] emitters) {
		this.board = board;
		int n = emitters.length;
		this.emitters = new Emitter[n];
		for (int i = 0; i < n; i++) {
			this.emitters[i] = emitters[i].clone();
		}
	}
	
	public void initTask(int[] task) {
		int n = emitters.length;
		for (int i = 0; i < n; i++) {
			emitters[i].setXY(task[2], task[3]);
		}
	}

	public int executeTask(int dt, int[] task) {
		int i, ret = 0;
		int n = emitters.length;
		int alive = 0;
		for (i = 0; i < n; i++) {
			emitters[i].update(dt);
			alive += emitters[i].getAliveCount();
		}
		if (task[4] > 0) {
			task[4] -= dt;
			if (task[4] <= 0) {
				// Clamped to zero so the conversion below runs only once; later calls skip the
				// task[4] > 0 branch.
				task[4] = 0;
				Match3Item item = board.items[task[0]];
				item.type = 0;
				item.bonus = task[1];
				item.killAction = board.getLevel().bonusList[item.bonus].action;
				// The stored level is one below the gamer's level, e.g. gamer level 1 gives
				// bonusLevel 0.
				item.bonusLevel = GameData.getGamerBonusLevel(task[1]) - 1;
			}
		}
		if (task[4] != 0 || alive != 0) ret = 1;
		return ret;
	}

	public void drawTask(int[] task) {
		int n = emitters.length;
		for (int i = 0; i < n; i++) {
			emitters[i].draw();
		}
	}

	public void stopTask(int[] task) {
	}

}
