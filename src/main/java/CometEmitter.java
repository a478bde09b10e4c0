/**
 * Particle emitter whose origin moves itself on each update at maxVel along directionFrom + 180
 * degrees, turning when it would leave the screen. The short constructor fixes scale at 1 and the
 * alpha and shrink rates at zero; the long one takes them along with a start direction.
 */
public class CometEmitter extends Emitter {

	public CometEmitter(int num, MG_SPRITE sprite, int actives,
			float x, float y, int minLife, int maxLife,
			float minSpeed, float maxSpeed, float minAcc, float maxAcc) {
		super(num, minLife, maxLife, sprite, actives, x, y);
		this.minVel = minSpeed;
		this.maxVel = maxSpeed;
		this.minAcc = minAcc;
		this.maxAcc = maxAcc;
		this.minScale = 1.0f;
		this.maxScale = 1.0f;
		this.minAlphaRate = 0.0f;
		this.maxAlphaRate = 0.0f;
		this.maxShrinkRate = 0.0f;
	}
	
	public CometEmitter(int num, MG_SPRITE sprite, int actives,
			float x, float y, int minLife, int maxLife,
			float minSpeed, float maxSpeed, float minAcc, float maxAcc,
			float scaleFrom, float scaleTo, float alphaPass, float shrinkRate,
			float direction, float alphaFrom, float alphaTo) {
		super(num, minLife, maxLife, sprite, actives, x, y);
		this.minVel = minSpeed;
		this.maxVel = maxSpeed;
		this.minAcc = minAcc;
		this.maxAcc = maxAcc;
		this.minScale = scaleFrom;
		this.maxScale = scaleTo;
		this.minAlphaRate = alphaFrom;
		this.maxAlphaRate = alphaTo;
		this.maxShrinkRate = shrinkRate;
		this.directionFrom = direction;
		this.directionTo = direction;
	}

	public void update(long delay) {
		super.update(delay);
		float dt = delay / 1000.0f;
		// Travel is opposite to directionFrom; e.g. directionFrom 0 moves toward negative x.
		float dir = (float)((directionFrom + 180) * Math.PI / 180);
		float dx = (float)(maxVel * Math.cos(dir));
		float dy = (float)(maxVel * Math.sin(dir));
		float oldx = getX();
		float oldy = getY();
		float newx = oldx + dx * dt;
		float newy = oldy + dy * dt;
		// Crossing the left or right edge turns the heading by 90 degrees, and crossing the top or
		// bottom mirrors it; the new position is still set this step, so it may lie just outside
		// the screen.
		if (newx < 0) {
			directionFrom += 90;
		}
		if (newx >= MG_ENGINE.WidthScreen) {
			directionFrom += -90;
		}
		if (newy < 0) {
			directionFrom = -directionFrom;
		}
		if (newy >= MG_ENGINE.HeightScreen) {
			directionFrom = -directionFrom;
		}
		directionTo = directionFrom;
		setXY(newx, newy);
	}

}
