/**
 * Tasks for score show over items
 */
public class ShowScoreTask implements Task {
	// Params: 0 score, 1 multiplier, 2 x, 3 y, 4 lifetime, 5 text type, 10 time left
	@Override
	public void initTask(int[] taskParam) {
		// Time left starts at the lifetime; executeTask counts it down and the task ends once it
		// reaches zero or below.
		taskParam[10] = taskParam[4];
	}

	@Override
	public int executeTask(int delta, int[] taskParam) {
		// The text rises one pixel per frame, whatever the delta.
		taskParam[3]--;
		return taskParam[10] -= delta;
	}

	@Override
	public void drawTask(int[] taskParam) {
		String str;
		// With a multiplier above 1 the product is shown, e.g. score 50, multiplier 3 gives
		// "50*3=150"; otherwise positive scores get a leading "+".
		if (taskParam[1] > 1)
			str = Integer.toString(taskParam[0]) + "*" + Integer.toString(taskParam[1]) + "=" + Integer.toString(taskParam[0] * taskParam[1]);
		else
			str = (taskParam[0] >= 0) ? "+" + Integer.toString(taskParam[0]) : Integer.toString(taskParam[0]);
		MG_ENGINE.Render.DrawText(str, taskParam[5], taskParam[2], taskParam[3], 0, 0, 0, 0, 0, 0);
	}

	@Override
	public void stopTask(int[] taskParam) {
	}
}
