/**
 * Moves a sprite along the base MoveSpriteTask path and, on arrival, credits one crystal and
 * checks award 2 once, then stops an optional trailing emitter's emission. The task keeps
 * returning 1 while that emitter still has live particles.
 */
public class AddCrystallTask extends MoveSpriteTask {

	private Game game;
	private boolean moveEnd;
	public Emitter emitter;
	
	public void setGame(Game g) {
		game = g;
	}
	
	public void initTask(int[] task) {
		task[8] = 0;
		super.initTask(task);
		moveEnd = false;
	}

	public int executeTask(int dt, int[] task) {
		int ret = super.executeTask(dt, task);
		if (ret == 0) {
			if (!moveEnd){
				game.addCrystal();
				GameData.checkAward(2, null);
				moveEnd = true;
				if (emitter != null) {
					emitter.emissionEnable(false);
				}
			}
		}
		if (emitter != null && !emitter.isDead()){
			emitter.setXY(curX, curY);
			emitter.update(dt);
			ret = 1;
		}
		return ret;
	}

	public void drawTask(int[] task) {
		if (!moveEnd) {
			super.drawTask(task);
		}
		if (emitter != null) {
			emitter.draw();
		}
	}
}
