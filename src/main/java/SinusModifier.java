/**
 * Moves each particle sideways along a sine wave. The offset is amplitude times the sine of a
 * phase that grows by angStep degrees per call and wraps past 360. It is applied along the emitter
 * direction plus 270 degrees.
 */
public class SinusModifier extends Modifier {
	private int sinAng = 0;
	private int angStep;
	private int amplitude;

	public SinusModifier(int _angStep, int _amplitude) {
		angStep = _angStep;
		amplitude = _amplitude;
	}

	@Override
	public void reset() {
		sinAng = 0;
	}

	@Override
	public Particle apply(Particle p) {
		float r = (float) (((float) p.emitter.directionFrom + p.emitter.curDirection + (float) 180 + (float) 90) * Math.PI / (float) 180);
		float cur = (float) (Math.sin(((float) sinAng) * Math.PI / (float) 180) * amplitude);
		sinAng += angStep;
		if (sinAng > 360)
			sinAng -= 360;
		float dx = (float) (Math.cos(r) * cur);
		float dy = (float) (Math.sin(r) * cur);
		p.x += dx;
		p.y += dy;
		return p;
	}
}
