/**
 * Draws an engine text centred on x that rises 2 units per step; params 3 sets its lifetime,
 * params 10 counts it down, and executeTask returns what is left.
 */
public class ShowComboTask implements Task
{
	public void initTask(int params[])
	{
		params[10] = params [3];
		
		final MG_FONT font = MG_ENGINE.Render.GetFont(params[4]);
		
		params[1] -= font.GetWidthString(MG_ENGINE.getTexts(params[0])) >> 1;
	}
	
	public int executeTask(int time, int params[])
	{
		params[2] -= 2;
		params[10] -= time;
			
		return params[10];
	}
	
	public void drawTask(int params[])
	{
		MG_ENGINE.Render.DrawText(MG_ENGINE.getTexts(params[0]), params[4], params[1], params[2], 0, 0, 0, 0, 0, 0);
	}
	
	public void stopTask(int params[])
	{
		// empty
	}
	
}
