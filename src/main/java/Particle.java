/**
 * Particle class represents all types of particles that can be emitted.
 * A particle dies when its life time, alpha or scale runs out.
 * Life time is a long in milliseconds.
 */
public class Particle {
	public long lifeTime;
	public float x;
	public float y;
	public float scale;
	public float alpha;
	public float alpharate;
	public float shrinkrate;
	public float velocityX;
	public float velocityY;
	public float accelerationX;
	public float accelerationY;
	public float angle;
	public float angleSpeed;
	public float red;
	public float green;
	public float blue;
	public Emitter emitter;
	public boolean dead = false;
	
	/**
	 * Reset the particle.
	 */
	public void reset() {
		this.dead = false;
		
		this.x = 0.0f;
		this.y = 0.0f;
		
		this.scale = 1.0f;
	
		this.alpha = 1.0f;
		this.alpharate = 0.0f;
		
		this.accelerationX = 0.0f;
		this.accelerationY = 0.0f;
		
		this.velocityX = 0.0f;
		this.velocityY = 0.0f;
		
		this.shrinkrate = 0.0f;
		
		this.red = 1.0f;
		this.green = 1.0f;
		this.blue = 1.0f;
		
		this.angle = 0.0f;
		this.angleSpeed = 0.0f;
		
		this.lifeTime = 0L;
	}
	
	/**
	 * Initialize the particle.
	 * @param lifeTime The lifeTime of the particle in milliseconds
	 * @param x The x location of the particle
	 * @param y The y location of the particle
	 * @param velocityX The initial horizontal velocity of the particle
	 * @param velocityY The initial vertical velocity of the particle
	 * @param accelerationX The horizontal acceleration
	 * @param accelerationY The vertical acceleration
	 */
	public void init(long lifeTime, float x, float y, float velocityX, float velocityY, float accelerationX, float accelerationY) {
		this.x = x;
		this.y = y;
		
		this.scale = 1.0f;
		
		this.alpharate = 0.0f;
		
		this.shrinkrate = 0.0f;
		
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		
		this.accelerationX = accelerationX;
		this.accelerationY = accelerationY;
		
		
		if (lifeTime > 0)
			this.lifeTime = lifeTime;
		else
			this.lifeTime = 0;	
		
		this.alpha = 1.0f;
		
		this.red = 1.0f;
		this.green = 1.0f;
		this.blue = 1.0f;
	}
	
	/**
	 * Initialize the particle.
	 * @param lifeTime The lifeTime of the particle in milliseconds
	 * @param x The x location of the particle
	 * @param y The y location of the particle
	 * @param scale The start scale of the particle
	 * @param shrinkRate Shrink rate per second, relative to the start scale
	 * @param alphaRate Fade rate per second
	 * @param velocityX The initial horizontal velocity of the particle
	 * @param velocityY The initial vertical velocity of the particle
	 * @param accelerationX The horizontal acceleration
	 * @param accelerationY The vertical acceleration
	 */
	public void init(long lifeTime, float x, float y,
			    float scale, float shrinkRate, float alphaRate, float velocityX, float velocityY, float accelerationX, float accelerationY) {
		
		this.x = x;
		this.y = y;
		
		this.scale = scale;
		
		this.alpharate = alphaRate;
		this.alpha = 1.0f;
		
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		
		this.accelerationX = accelerationX;
		this.accelerationY = accelerationY;
		
		// The shrink rate is relative to the start scale, so a rate of 1 removes the whole start
		// scale in one second.
		this.shrinkrate = scale * shrinkRate;
		
		// A negative lifetime is stored as 0, which kills the particle on its next update.
		if (lifeTime > 0)
			this.lifeTime = lifeTime;
		else
			this.lifeTime = 0;	
		
		this.red = 1.0f;
		this.green = 1.0f;
		this.blue = 1.0f;	
	}
	
	/**
	 * Set the velocity of the particle
	 * @param vx The new x Velocity
	 * @param vy The new y Velocity
	 */
	public void setVelocity(float vx, float vy) {
		this.velocityX = vx;
		this.velocityY = vy;
	}
	
	/**
	 * Set the acceleration of the particle
	 * @param ax The new x acceleration
	 * @param ay The new y acceleration
	 */
	public void setAcceleration(float ax, float ay) {
		this.accelerationX = ax;
		this.accelerationY = ay;
	}
	
	/**
	 * Set the color of the particle
	 * @param r The Red value [0.0,1.0]
	 * @param g The Green value [0.0,1.0]
	 * @param b The Blue value [0.0,1.0]
	 */
	public void setRGB(float r, float g, float b) {
		this.red = r;
		this.green = g;
		this.blue = b;
	}
	
	/**
	 * Set the color and opacity of the particle
	 * @param r The Red value [0.0,1.0]
	 * @param g The Green value [0.0,1.0]
	 * @param b The Blue value [0.0,1.0]
	 * @param a The Alpha value [0.0,1.0]
	 */
	public void setRGBA(float r, float g, float b, float a) {
		this.red = r;
		this.green = g;
		this.blue = b;
		this.alpha = a;
	}
	
	/**
	 * Update the particles movement heading and speed.
	 * @param totalTime Amount of milliseconds passed since last update
	 */
	public void update(long totalTime) {
		
		// Milliseconds become seconds, so rates and velocities are per second.
		float dtSecs = (float)totalTime / 1000.0f;
		
		this.alpha -= this.alpharate * dtSecs;
		this.scale -= this.shrinkrate * dtSecs;
		
		// Death is checked after fading and before moving, so a dead particle never moves again.
		if (this.alpha <= 0.0f || this.scale <= 0.0f || this.lifeTime <= 0)
		{
			this.alpha = 0.0f;
			this.scale = 0.0f;
			this.dead = true;
		}	
		else
		{
			// Velocity is updated before position, so the new acceleration applies to this step's
			// movement.
			this.velocityX += this.accelerationX * dtSecs;
			this.velocityY += this.accelerationY * dtSecs;
			
      		this.x += this.velocityX * dtSecs;	
         	this.y += this.velocityY * dtSecs;
         	this.angle += this.angleSpeed * dtSecs;	
         	
         	this.lifeTime -= totalTime;
		}
	}
}
