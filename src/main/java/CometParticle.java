/**
 * Particle that bounces off the screen edges: a coordinate past an edge is reflected back inside,
 * and its velocity and acceleration on that axis are negated. E.g. y = -4 becomes 4.
 */
public class CometParticle extends Particle {

	public void update(long delay) {
		super.update(delay);
		if (y < 0) {
			y = -y;
			velocityY = -velocityY;
			accelerationY = -accelerationY;
		}
		else if (y > MG_ENGINE.HeightScreen) {
			y = MG_ENGINE.HeightScreen - (y - MG_ENGINE.HeightScreen);
			velocityY = -velocityY;
			accelerationY = -accelerationY;
		}
		if (x < 0) {
			x = -x;
			velocityX = -velocityX;
			accelerationX = -accelerationX;
		}
		else if (x > MG_ENGINE.WidthScreen) {
			x = MG_ENGINE.WidthScreen - (x - MG_ENGINE.WidthScreen);
			velocityX = -velocityX;
			accelerationX = -accelerationX;
		}
	}
}
