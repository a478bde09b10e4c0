/**
 * Task queue controller
 */
public class TaskManager {
	/**
	 * Max tasks
	 */
	private final static int MAX_TASK = 100;
	/**
	 * Max task params
	 */
	public final static int MAX_TASK_SIZE = 16;
	/**
	 * Task params list
	 */
	private int[][] taskParams;
	/**
	 * List of tasks
	 */
	private Task[] tasks;
	/**
	 * Numer in list of currently added tasks
	 */
	private int taskN;
	/**
	 * Lists size
	 */
	private int size;
	
	/**
	 * Temp params
	 */
	private static int[] tmpTaskParam;

	/**
	 * Init lists
	 * @param _size Max tasks = lists size
	 */
	public TaskManager(int _size) {
		// Tasks and params share indices; live tasks sit in slots 0..taskN-1.
		tasks = new Task[_size];
		taskParams = new int[_size][];
		taskN = 0;
		size = _size;
	}
	
	/**
	 * Init lists
	 * Max tasks = 100
	 */
	public TaskManager() {
		this(MAX_TASK);
	}
	
	/**
	 * @return Free parameter list entry
	 */
	public int[] getTmpTaskParam() {
		// One shared scratch array for building params; add copies it, so it may be reused
		// straight away.
		if (tmpTaskParam == null)
			tmpTaskParam = new int[MAX_TASK_SIZE];
		return tmpTaskParam;
	}

	/**
	 * Add new task to list
	 *
	 * @param task The Task
	 * @param param Task params
	 */
	public void add(Task task, int[] param) {
		if (task == null)
			return;
		// Once full, new tasks are dropped with only a console message.
		if (taskN >= size) {
			System.out.println("TaskManager.add(): Too many tasks " + taskN);
			return;
		}
		// Param arrays are kept and reused; values not overwritten by param stay from the previous
		// task in that slot.
		int[] newTaskParam = taskParams[taskN];
		if (newTaskParam == null)
			newTaskParam = taskParams[taskN] = new int[MAX_TASK_SIZE];
		// At most MAX_TASK_SIZE values are copied; longer input is cut off.
		int arrSize = (param == null) ? 0 : Math.min(param.length, MAX_TASK_SIZE);
		if (arrSize > 0)
			System.arraycopy(param, 0, newTaskParam, 0, arrSize);
		tasks[taskN++] = task;
		task.initTask(newTaskParam);
	}

	/**
	 * Execute all tasks
	 *
	 * @param delta Time in ms from last execute
	 */
	public void process(int delta) {
		if (taskN == 0)
			return;
		// N is fixed before the loop, so tasks added during execution first run on the next call.
		int N = taskN;
		boolean needRemove = false;
		Task tmpTask;
		int[] tmpTaskParam;
		for (int i = 0; i < N; i++) {
			tmpTask = tasks[i];
			if (tmpTask == null)
				continue;
			tmpTaskParam = taskParams[i];
			if (tmpTask.executeTask(delta, tmpTaskParam) <= 0) {
				tmpTask.stopTask(tmpTaskParam);
				// A finished slot is nulled now and packed out afterwards, so indices stay stable
				// while iterating.
				tasks[i] = null;
				needRemove = true;
			}
		}
		if (needRemove)
			deleteTask();
	}

	/**
	 * Delete complite tasks
	 */
	private void deleteTask() {
		if (taskN == 0)
			return;
		Task[] _tasks = tasks;
		int[][] _taskParams = taskParams;
		int _N = taskN;
		// Moves each later task into the first empty slot, keeping order, and swaps the param
		// arrays so none are lost.
		for (int i = 0; i < _N; ) {
			int j = -1;
			for (int k = i; k < _N; k++) {
				if (j < 0) {
					if (_tasks[k] == null)
						j = k;
				} else {
					Task tmp = _tasks[k];
					if (tmp == null)
						continue;
					_tasks[j] = tmp;
					_tasks[k] = null;
					int[] tmpTaskParam = _taskParams[j];
					_taskParams[j] = _taskParams[k];
					_taskParams[k] = tmpTaskParam;
					i = j + 1;
					j = -2;
					break;
				}
			}
			// Nothing was moved: compaction is done
			if (j != -2)
				break;
		}
		// After packing, the non-null tasks form a prefix, so counting them gives the new size.
		int _taskNew = 0;
		for (int i = 0; i < _N; i++) {
			if (_tasks[i] != null)
				_taskNew++;
		}
		taskN = _taskNew;
	}

	/**
	 * Delete all tasks
	 */
	public void stop() {
		if (taskN == 0)
			return;
		boolean needDel = false;
		for (int i = 0, N = taskN; i < N; i++) {
			Task tmpTask = tasks[i];
			if (tmpTask != null) {
				// The slot is cleared before stopTask is called.
				tasks[i] = null;
				tmpTask.stopTask(taskParams[i]);
				needDel = true;
			}
		}
		if (needDel)
			deleteTask();
	}

	/**
	 * Draw all task in queue
	 */
	public void draw() {
		if (taskN == 0)
			return;
		Task task;
		int[][] _taskParams = taskParams;
		Task[] _tasks = tasks;
		for (int i = 0, N = taskN; i < N; i++) {
			task = _tasks[i];
			if (task != null)
				task.drawTask(_taskParams[i]);
		}
	}
}
