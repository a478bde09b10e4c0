/**
 * Flies a sprite with emitter 0 trailing along its direction. On arrival it stops emitter 0's
 * emission, places the other emitters at the end point and switches to state 1, which updates all
 * emitters until no particles remain.
 */
public class DetonateTask extends MoveSpriteTask {

	private boolean moveEnd;
	private Emitter[] emitters;
	private int state;
	
	public DetonateTask(Emitter[] emitters) {
		int n = emitters.length;
		this.emitters = new Emitter[n];
		for (int i = 0; i < n; i++) {
			this.emitters[i] = emitters[i].clone();
		}
	}
	
	public void initTask(int[] task) {
		super.initTask(task);
		moveEnd = false;
		state = 0;
		if (emitters[0] != null) {
			int ang = Utility.getAngle(task[2], task[3], task[4], task[5]);
			emitters[0].directionFrom = ang;
			emitters[0].directionTo = ang;
		}
	}

	public int executeTask(int dt, int[] task) {
		int ret = 1;
		switch (state) {
		case 0:
			ret = super.executeTask(dt, task);
			if (ret == 0) {
				if (!moveEnd){
					moveEnd = true;
					if (emitters[0] != null) {
						emitters[0].emissionEnable(false);
						state = 1;
						int n = emitters.length;
						for (int i = 1; i < n; i++) {
							emitters[i].setXY(curX, curY);
							emitters[i].update(dt);
						}
					}
				}
			}
			// Emitter 0 keeps following the sprite and holds the result at 1 until its particles
			// are gone, even after arrival.
			if (emitters != null && !emitters[0].isDead()){
				emitters[0].setXY(curX, curY);
				emitters[0].update(dt);
				ret = 1;
			}
			break;
		case 1:
			ret = 0;
			int n = emitters.length;
			for (int i = 0; i < n; i++) {
				emitters[i].update(dt);
				// The summed live count is the return value, so the task ends once it reaches
				// zero.
				ret += emitters[i].getAliveCount();
			}
			break;
		default:
			ret = 0;
			break;
		}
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
