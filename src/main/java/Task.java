/**
 * Tasks
 */
public interface Task {
    public void initTask(int[] taskParam);

    /**
     * Returns time left; TaskManager stops and removes the task when it is ≤ 0.
     */
    public int executeTask(int delta, int[] taskParam);

    public void drawTask(int[] taskParam);

    public void stopTask(int[] taskParam);
}
