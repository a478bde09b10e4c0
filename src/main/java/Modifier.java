/**
 * Modifier class represents a particle Modifier.
 */
public abstract class Modifier {
	/**
	 * Returns the modified particle, which may be the same object.
	 */
	public abstract Particle apply(Particle p);
	
	/**
	 * Resets the modifier's internal state.
	 */
	public abstract void reset();
}
