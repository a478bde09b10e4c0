/**
 * Moves a sprite with emitter 0 trailing behind it, aimed opposite to the travel direction (angle
 * plus 180). State 0 runs the move and the emitter; on arrival it stops emission and switches to
 * state 1, which updates emitter 0 until it has no live particles.
 */
public class BulletTask extends MoveSpriteTask {

	private boolean moveEnd;
	private Emitter[] emitters;
	private int state;
	
	public BulletTask(Emitter[] emitters) {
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
		int ang = Utility.getAngle(task[2], task[3], task[4], task[5]) + 180;
		emitters[0].directionFrom = ang;
		emitters[0].directionTo = ang;
	}

	public int executeTask(int dt, int[] task) {
		int ret = 1;
		switch (state) {
		case 0:
			int ret1 = super.executeTask(dt, task);
			if (ret1 == 0) {
				if (!moveEnd){
					moveEnd = true;
					emitters[0].emissionEnable(false);
					state = 1;
					ret1 = 1;
				}
			}
			// Once emitter 0 is dead the move result decides, so the task ends only when both the
			// move and the trail are finished.
			if (!emitters[0].isDead()){
				emitters[0].setXY(curX, curY);
				emitters[0].update(dt);
			} else {
				ret = ret1;
			}
			break;
		case 1:
			emitters[0].update(dt);
			ret = emitters[0].getAliveCount();
			break;
		default:
			ret = 0;
			break;
		}
		return ret;
	}

	public void drawTask(int[] task) {
		if (emitters != null) {
			int n = emitters.length;
			for (int i = 0; i < n; i++) {
				emitters[i].draw();
			}
		}
	}
}
