/**
 * Holds window objects in an array indexed by window code and forwards touch, key, frame, draw,
 * show, close and process calls to the single window whose index MG_CONFIG maps from the current
 * MG_ENGINE state. Workable, set by InitArrayData or setWorkable, gates those forwarding methods
 * and PrepareLevels, which prepares every stored window. The forwarding methods also return false
 * while the engine state is below 1.
 */
public class MG_LEVELMANEGER
{
	boolean Workable = false;
	/**
	 * Counts AddWindow calls, so storing twice under one code counts two.
	 */
	int WindowCount = 0;
	/**
	 * Allocated length of Window; PrepareLevels loops up to it, and setWindows does not change it.
	 */
	int WindowArraySize = 0;
		
	MG_WINDOW[] Window = null;
	
	public boolean InitArrayData(int WindowArraySize)
	{
		try
		{
			// The array only grows and keeps existing entries: sizes 4 then 6 leave slots 4 and 5
			// empty, and a later call with 3 keeps all 6.
			if(WindowArraySize > this.WindowArraySize)
			{
				// Создаем и заполняем массив уровней
				MG_WINDOW[] NewWindow = new MG_WINDOW[WindowArraySize];
				if(Window != null)System.arraycopy(Window, 0, NewWindow, 0, this.WindowArraySize);
				Window = NewWindow;
					
				this.WindowArraySize = WindowArraySize;
					
			}
			
			Workable = true;
			return Workable;
		}
		catch(Exception e)
		{
			MG_LOG.Print("MG_LEVELMANEGER: InitArrayData: Error: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns -1 below engine state 1, otherwise MG_CONFIG's index for that state, which must lie
	 * within Window because callers index with it directly.
	 */
	public int GetActiveWindow()
	{
		if (MG_ENGINE.getEngineState() < 1) return -1;
		return MG_CONFIG.GetLevelForGameState(MG_ENGINE.getEngineState());
	}
	
	/**
	 * A WinCode outside the array is caught and logged, returns false and leaves WindowCount
	 * unchanged; an existing entry at WinCode is overwritten.
	 */
	public boolean AddWindow(int WinCode, MG_WINDOW win)
	{
		try
		{
			Window[WinCode] = win;
			WindowCount++;
			return true;
		}
		
		catch(Exception e)
		{
			MG_LOG.Print("MG_LEVELMANEGER: AddWindow: Error: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns the window's own result, while the other input methods return true once a window is
	 * active, even if its slot is empty.
	 */
	public boolean PerformTouchDown(int[][] touches)
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1)	return false;
		if(Window[GetActiveWindow()] != null)
			return Window[GetActiveWindow()].PerformTouchDown(touches);

		return prc;
	}

	public boolean PerformTouchMove(int[][] touches)
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1)	return false;
		if(Window[GetActiveWindow()] != null)
			Window[GetActiveWindow()].PerformTouchMove(touches);
		
		prc = true;
		
		return prc;
	}

	public boolean PerformTouchUp(int[][] touches)
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1)	return false;
		if(Window[GetActiveWindow()] != null)
			Window[GetActiveWindow()].PerformTouchUp(touches);
		
		prc = true;
		
		return prc;
	}
	
	public boolean PerformKeyDown(int keyCode)
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1) return false;
				
		if(Window[GetActiveWindow()] != null)
			Window[GetActiveWindow()].PerformKeyDown(keyCode);
		
		prc = true;
		
		return prc;
	}

	public boolean PerformKeyUp(int keyCode)
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1) return false;
		
		if(Window[GetActiveWindow()] != null)
			Window[GetActiveWindow()].PerformKeyUp(keyCode);
		
		prc = true;
		
		return prc;
	}

	public boolean Draw()
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1) return false;
		
		// Unlike the input methods, Draw, DoFrame, OnShow, OnClose and Process need the active
		// slot filled; an empty one throws NullPointerException to the caller.
		Window[GetActiveWindow()].DrawBase();

		prc = true;
		
		return prc;
	}
	
	public boolean DoFrame()
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1) return false;

		Window[GetActiveWindow()].DoFrameBase();
		
		prc = true;

		return prc;
	}

	
	public boolean OnShow()
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1) return false;
		Window[GetActiveWindow()].StartOnceBase();
		Window[GetActiveWindow()].OnShow(false);
		
		prc = true;
		
		return prc;
	}

	
	public boolean OnClose()
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1) return false;

		Window[GetActiveWindow()].OnClose();
		
		prc = true;
		
		return prc;
	}

	public boolean Process(int[][] touches, int keyPressed)
	{
		boolean prc = false;
		
		if(!Workable) return false;
		if(GetActiveWindow() == -1)	return false;

		Window[GetActiveWindow()].ProcessBase(touches, keyPressed);
		
		prc = true;
		
		return prc;
	}
	
	public boolean PrepareLevels()
	{
		if(!Workable)	return false;
		
		for(int i = 0; i < WindowArraySize; i++)
		{	
			if(Window[i] != null)
			{
				// Empty slots are skipped, and each window runs PrepareBase before its own
				// Prepare.
				Window[i].PrepareBase();
				Window[i].Prepare();				
			}
		}
		return true;
		
	}

	/**
	 * @return the workable
	 */
	public boolean isWorkable() {
		return Workable;
	}

	/**
	 * @param workable the workable to set
	 */
	public void setWorkable(boolean workable) {
		Workable = workable;
	}

	/**
	 * @return the window
	 */
	public MG_WINDOW [] getWindows() {
		return Window;
	}

	public MG_WINDOW getWindow(int winID)
	{
		// -1 maps to null so GetActiveWindow's result can be passed straight in.
		if(winID == -1) return null;
		return Window[winID];
	}
	/**
	 * @param window the window to set
	 */
	public void setWindows(MG_WINDOW [] window) {
		Window = window;
	}

	/**
	 * @return the windowCount
	 */
	public int getWindowCount() {
		return WindowCount;
	}

	/**
	 * @param windowCount the windowCount to set
	 */
	public void setWindowCount(int windowCount) {
		WindowCount = windowCount;
	}
	
	/**
	 * Does not check Workable; returns null when there is no active window or the active slot is
	 * empty.
	 */
	public MG_OBJECT2D GetObject(int objectCode)
	{
		if (GetActiveWindow() == -1) return null;
		if (Window[GetActiveWindow()] == null) return null;
		return Window[GetActiveWindow()].GetObject(objectCode);
	}
}
