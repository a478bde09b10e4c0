/**
 * Effect that steps a gray level, CurrentGray, by GrayStep per Animate call toward a target.
 * SetAction sets that target to GrayMax for a non-negative state and to GrayMin for a negative
 * one; Draw draws nothing.
 */
public class MG_MONOCHROME extends MG_EFFECT
{
	MG_TEXTURE texture;
	
	int CurrentGray = 0;
	int GrayTo = 0;
	
	int GrayMin;
	int GrayMax;
	
	int GrayIncrement;
	
	int GrayStep;
	
	public MG_MONOCHROME(int startGray, int endGray, int step)
	{
		GrayMin = startGray;
		GrayMax = endGray;
		
		GrayStep = step;
	}
	
	@Override
	public boolean SetAction(int state)
	{
		GrayIncrement = 0;
		
		if (state >= 0)
			GrayTo = GrayMax;
		else
			GrayTo = GrayMin;
		
		return true;
	}
	
	/**
	 * Moves value toward color by up to CurrentGray without passing it: with color 100 and value
	 * 130, CurrentGray 20 gives 110 and CurrentGray 50 gives 100.
	 */
	private int ColorToGrey(int color, int value)
	{
		if (value > color)
		{
			value = value - CurrentGray;
			if (value < color) value = color;
		}
		else if (value < color)
		{
			value = value + CurrentGray;
			if (value > color) value = color;
		}
		
		return value;
	}
	
	@Override
	public boolean Animate()
	{
		try
		{
			// Шаг CurrentGray в сторону GrayTo
			if (CurrentGray > GrayTo) CurrentGray = CurrentGray - GrayStep;			
			else if (CurrentGray < GrayTo) CurrentGray = CurrentGray + GrayStep;
			
			return true;
		}
		catch (Exception e)
		{
			MG_LOG.Print("MG_MONOCHROME: Animate: Error: " + e.getMessage());
			return false;
		}
	}
	
	@Override
	public boolean Draw()
	{		
		return true;
	}
}
