/**
 * Wraps a particle emitter: initTask places it at params 0 and 1, and each step advances it and
 * reports how many particles are still alive.
 */
public class ShowEffectTask implements Task
{
	private Emitter emitter;
	
	public ShowEffectTask(Emitter emitter)
	{
		this.emitter = emitter;
	}
	
	public void initTask(int params[])
	{
		emitter.setXY(params[0], params[1]);
	}
	
	public int executeTask(int time, int params[])
	{
		emitter.update(time);
		
		return emitter.getAliveCount();
	}
	
	public void drawTask(int params[])
	{
		emitter.draw();
	}
	
	public void stopTask(int params[])
	{
		// empty
	}
}
