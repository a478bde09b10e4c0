/*
 * Runs a frame-driven game engine as a lazily created singleton. Init builds the renderer, UI,
 * level manager, script, timer, sound and network parts, and Start then unblocks input and picks
 * the starting state and menu. Input callbacks only record key and touch flags and coordinates,
 * and AddMessage queues int-array messages. Each MainLoop call snapshots the queue, hands messages
 * and input to the view, UI or levels by EngineState, clears the one-frame input flags, then
 * steps, draws and renders. EngineState -1 drives the loader, 0 only the UI, and 1 or more the
 * levels plus the UI, while ExitGame sets -2; nearly all of this state is static and shared.
 */
import com.jalrorel.sdk.Strings;

public class MG_ENGINE extends MG_ABSTRACT_ENGINE 
{	
public static final String Version = "1.0";
	
	/**
	 * Wall-clock milliseconds stamped at the start of each MainLoop call.
	 */
	public static long	TimeNow;

	public static MG_LEVELMANEGER Levels;
	public static MG_UI UI;
	public static MG_TIMER Timer;
	public static MG_SCRIPT_MANAGER Script;
	
	public static MG_SOUND Sound;
	public static MG_NET Net;
	
	public static MG_RENDER Render;
	public static MG_LOADER Loader;

	private static long LastTimeDoFrame;
    private static long LastTimeFPS;
    
    /**
     * Set only by СountingPastTack; it stays 0 until at least one whole tick has passed.
     */
    public static int PastTack;// Количество тактов на которое кадрв отстал от времени?
        
    /**
     * Messages collects what AddMessage queues for the next frame, and LastMessages holds the
     * references being processed in this frame. MainLoop copies the references across and resets
     * MessagesCount to 0 before Process, so messages added during processing start again at index
     * 0 without overwriting the snapshot.
     */
    public static int Messages[][];
    public static int LastMessages[][];
    
    public static int MessagesCount;
    public static int LastMessagesCount;
    
    public static int FPS;
    public static int FPSnow;
    
    public static final byte KEYS_NONE = 0;
    public static final byte KEYS_DOWN = 1;
    public static final byte KEYS_MOVE = 2;
    public static final byte KEYS_UP = 3;
    
    public static final byte KEY_CHANGE = 5;
    /**
     * keyPressed compares each incoming code with these pairs to set KeySoftLeft or KeySoftRight.
     */
    public static int KEY_LEFTSOFT;
    public static int KEY_RIGHTSOFT;
    public static int KEY_LEFTSOFT2;
    public static int KEY_RIGHTSOFT2;
    
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
	public static final byte KEY_RIGHT = -4;
	public static final byte KEY_SELECT = -5;
	public static final byte KEY_BACK = 6;
	
	/**
	 * isKeyDown and isKeyUp last one frame: the callbacks set them and MainLoop clears them after
	 * Process. If several presses arrive within one frame, only the last code is kept.
	 */
	static int KeyState;
	static int KeyPressedCode;
	static int KeyUpCode;
	static boolean KeySoftLeft;
	static boolean KeySoftRight;
	static boolean isKeyDown;
	static boolean isKeyUp;
	static boolean TouchPress;
	
	/**
	 * When true, every key and pointer callback returns before recording anything; Init sets it
	 * and Start clears it.
	 */
	static boolean BlockInput;		//Блокировка ввода
	
	/**
	 * Selects routing in Process, DoFrame and Draw, and MainLoop returns it to the caller.
	 */
	private static int EngineState;
	/**
	 * Init sets it to 1000 / FPS, for example 1000 / 30 = 33 ms. After each frame MainLoop
	 * overwrites it with the measured frame time in whole milliseconds, and СountingPastTack
	 * divides by it.
	 */
	private static int TaktMilisecDelay;
	
	public static final byte TOUCH_NONE = 0;
    public static final byte TOUCH_DOWN = 1;
    public static final byte TOUCH_MOVE = 2;
    public static final byte TOUCH_UP = 3;
    
	static int TouchState;
	static boolean TouchDown;
	static boolean TouchMove;
	static boolean TouchUp;
	static int TouchCount;
	/**
	 * Holds the array reference passed by the latest pointer callback, and it is shared as-is with
	 * the view, UI and levels.
	 */
	static int [][]Touches;
	
	public static int []Value;
	
	public static final byte ACTION_BUTTON_ACTIVATION = 1;
	public static final byte ACTION_SCROLLBAR_VALUE_CHANGE = 2;
	public static final byte ACTION_MOVETO_END = 3;
	public static final byte ACTION_COMPLITE_LOADDATA = 4;
	public static final byte ACTION_LIST_ELEMENT_SELECTED = 4;
	public static final byte ACTION_MODAL_WINDOW_CLOSE = 5;
	public static final byte ACTION_TIMER = 6;
	public static final byte ACTION_LIST_ELEMENT_MOVED = 7;
	
	public static final byte ACTION_BUTTON_SELECTION = 50;	
	public static final byte ACTION_USER = 51;	
	
	/**
	 * Created on the first getEngine call.
	 */
	protected static MG_ENGINE singleton;
		//	SMART FPS STUFF

	private float smoothedDeltaRealTime_ms = 17.5f;
	/**
	 * MainLoop keeps a moving average of frame time over 40 frames, and the smoothed value moves a
	 * tenth of the way toward that average each frame.
	 */
	private float movAverageDeltaTime_ms = 17.5f;
	private final float movAveragePeriod = 40;
	private final float smoothFactor = 1.0f/10.0f;
	private long lastRealTimeMeasurement_ms = 0;	
	long timeAccumulator;


	protected MG_ENGINE(MG_ABSTRACT_VIEW view) 
	{
		super(view);
	}
	
	/**
	 * Only the first call uses view; later calls return the existing engine and ignore the
	 * argument.
	 */
	public static MG_ENGINE getEngine(MG_ABSTRACT_VIEW view) 
	{
		if(singleton == null) 
		{
			singleton = new MG_ENGINE(view);
		}
		return singleton;
	}

	/**
	 * Returns false after logging any exception, and the subsystems after the failing step are
	 * then never created. A configured FPS of 0 throws ArithmeticException here. On success
	 * EngineState is -1, so frames drive the loader until Start runs.
	 */
	protected boolean Init() 
	{
		try 
		{
			BlockInput = true;
			
			KeySoftLeft   = false;
			KeySoftRight  = false;
			KeyPressedCode = 0;
			isKeyDown = false;
			isKeyUp = false;
			
			// TouchMode is an inherited field: 1 for multi-touch, otherwise 0.
			if (MG_CONFIG.isMultiTouch() == true)
			{	
				TouchMode = 1;
			}
			else
			{
				TouchMode = 0;
			}
			TouchPress = false;
			TouchState = 0;
			TouchDown = false;
			TouchMove = false;
			TouchUp = false;
						
			MessagesCount = 0;
			// Both arrays have getMaxMessage() slots, and each slot stays null until a message is
			// stored in it.
			Messages = new int[MG_CONFIG.getMaxMessage()][];
			LastMessages = new int[MG_CONFIG.getMaxMessage()][];
			
			FPSnow = 0;
						
			MG_LOG.Print( "=============================================================", 1 );
			MG_LOG.Print( "Engine " + Version + " initialization start", 2 );
			TaktMilisecDelay = 1000 / MG_CONFIG.getFPS();
			
			initTime();

			Render = new MG_RENDER();
			if( !Render.isWorkable() )
			{
				throw new Exception("can't initializate graphics"); 
			}
				
			// Captures the stage before the config override, so the screen size below is forced
			// only when the override actually changes it.
			int FormerStage = MG_ABSTRACT_ENGINE.Stage;
				
			MG_LOG.Print( "Stage after Main.init " + MG_ABSTRACT_ENGINE.Stage , 2 );
			
			MG_LOG.Print( "Stage after init config " + MG_ABSTRACT_ENGINE.Stage , 2 );
			
			if(MG_CONFIG.getUseStage() != -1)
			{
				MG_ABSTRACT_ENGINE.Stage = MG_CONFIG.getUseStage();
			}
			
			//Изменения значений ширины и высоты сделашт только для новых стадий
			if( FormerStage != MG_ABSTRACT_ENGINE.Stage )
			{
				// A stage change always resets the logical screen to 1280x752 and pushes that size
				// to the view.
				MG_ABSTRACT_ENGINE.WidthScreen = 1280; 
				MG_ABSTRACT_ENGINE.HeightScreen = 752;
			
				MG_ABSTRACT_ENGINE.MainView.setWidth( MG_ABSTRACT_ENGINE.WidthScreen );
				
				MG_ABSTRACT_ENGINE.MainView.setHeight( MG_ABSTRACT_ENGINE.HeightScreen );
				
				  MG_LOG.Print( "======================================================================", 2 );
				  MG_LOG.Print( "Engine use Stage " + MG_ABSTRACT_ENGINE.Stage, 2 );
				  MG_LOG.Print( "Width, Height: " + MG_ABSTRACT_ENGINE.WidthScreen + ", " + MG_ABSTRACT_ENGINE.HeightScreen, 0 );
				  MG_LOG.Print( "======================================================================", 2 );
			}
			
			// Sized only after the stage handling so it uses the final dimensions, for example
			// 1280 * 752 = 962,560 ints.
			MG_DRAW_DRIVER.CreateIntBuffer( MG_ABSTRACT_ENGINE.WidthScreen * MG_ABSTRACT_ENGINE.HeightScreen );
			
			//======================================================================
			// Инициализация движка		
			UI = new MG_UI();
			Levels = new MG_LEVELMANEGER();
			
			//Загрузка скриптов
			Script = new MG_SCRIPT_MANAGER();
			
			Timer = new MG_TIMER();

			Sound = new MG_SOUND();
			Net = new MG_NET();
							
			// Both the FPS window and the tick count in СountingPastTack start from this moment.
			LastTimeFPS = LastTimeDoFrame = System.currentTimeMillis();
			
			//======================================================================
			MG_LOG.Print( "Engine " + Version + " begining load data", 2 );
			
			// With -1 the first DoFrame creates the loader and Draw shows it, until Start replaces
			// the state.
			EngineState = -1;	
			
		} 
		catch( Exception e ) 
		{
			MG_LOG.Print( "MG_ENGINE: Init: Error: " + e.getMessage() );
			return false;
		}
		return true;
	}
	
	/**
	 * Resets both smoothed frame times to 17.5 ms and stamps the current time, so the next
	 * MainLoop measures only from here. resume calls it so that time spent paused does not count
	 * as one long frame.
	 */
	public void initTime()
	{
		smoothedDeltaRealTime_ms = 17.5f;
		movAverageDeltaTime_ms = 17.5f;
		lastRealTimeMeasurement_ms = 0;
		
		lastRealTimeMeasurement_ms = System.currentTimeMillis();
	}
	
	/**
	 * Must run after a successful Init, because it uses UI.
	 */
	public static void Start()
	{
		BlockInput = false;
		EngineState = MG_CONFIG.getStartEngineState();		
		UI.setActiveWindow( MG_CONFIG.getStartMenuIndex() );
		
		MG_LOG.Print( "MG_ENGINE: Init: Engine initialization successful", 1 );
		MG_LOG.Print( "=============================================================", 1 );
	}
	
	/**
	 * Returns EngineState even when an exception was thrown, which is logged and printed. The
	 * order within a frame is: snapshot the messages, Process, clear the input flags, DoFrame,
	 * PreDraw, Draw, PostDraw, then sound post-play and frame timing.
	 */
	public int MainLoop() 
	{
		try
		{		
		long timeNow = System.currentTimeMillis();
		
		TimeNow = timeNow;

		// Counts frames, and once more than 1000 ms have passed since the last window it publishes
		// the count as FPS and starts counting again from 0.
		if( timeNow > LastTimeFPS + 1000 )
		{
			LastTimeFPS = timeNow;
			FPS = FPSnow;
			FPSnow = 0;
		}
		else
		{
			FPSnow++;
		}

			for (int i = 0; i < MessagesCount; i++)
			{
				LastMessages[i] = Messages[i];
			}
			LastMessagesCount = MessagesCount;
			MessagesCount = 0;
		
			Process( LastMessages, LastMessagesCount );
			
			// Clearing after Process means each recorded key or touch event is delivered in
			// exactly one frame. TouchPress and the soft-key flags are not cleared here.
			TouchState = TOUCH_NONE;
			isKeyDown = false;
			isKeyUp = false;
			TouchDown = false;
			TouchMove = false;
			TouchUp = false;
			
			DoFrame();
			PreDraw();
			Draw();
			PostDraw();
			
		
			Sound.PostPlay();
		
		// Worked example: last stamp 1000 and now 1020 give 20 ms. The average becomes (17.5*39 +
		// 20) / 40 = 17.5625, and the smoothed value becomes 17.5 + 0.0625*0.1 = 17.50625.
		long expectedRealTime_ms = System.currentTimeMillis();

		float excessTime_ms = 0;

		if (lastRealTimeMeasurement_ms > 0)
		{
			//Compute frame time
			excessTime_ms = expectedRealTime_ms - lastRealTimeMeasurement_ms;
		}
		else
		{
			// Taken only while no measurement has been stamped yet; the current smoothed value is
			// used as the frame time.
			excessTime_ms = smoothedDeltaRealTime_ms; //just fake it several times to initialize
		}
	
		//New dt computed					
		movAverageDeltaTime_ms = (movAverageDeltaTime_ms*(movAveragePeriod-1) + excessTime_ms)/movAveragePeriod;

		smoothedDeltaRealTime_ms +=  (movAverageDeltaTime_ms - smoothedDeltaRealTime_ms)*smoothFactor;
			
		lastRealTimeMeasurement_ms = expectedRealTime_ms;

		// Truncates the raw frame time, so for example 20.9 ms becomes 20.
		TaktMilisecDelay = (int)excessTime_ms;
			
			return EngineState;
	}
    catch (Exception e)
    {
    	MG_LOG.Print( "MG_ENGINE: MainLoop: Error: " + e.getMessage() );
    	e.printStackTrace();
    }
	return EngineState;
 } 
	
	/**
	 * Counts whole ticks using the caller's timestamp and the frame time that MainLoop last
	 * measured.
	 */
	public static void СountingPastTack(long TimeNow)		//Считаем количество пропущеных тактов
	{
		long elapsePastTack = TimeNow - LastTimeDoFrame;
		
		int delayToCompensate = TaktMilisecDelay;
	
		// This counts whole ticks elapsed since the last counted frame. For example, 100 ms
		// elapsed with a 33 ms tick gives PastTack = 3. LastTimeDoFrame only advances when at
		// least one tick has passed. A delay of 0 never reaches the division and counts no ticks.
		if (delayToCompensate > 0 && elapsePastTack > delayToCompensate)
		{
			// The remainder is discarded because LastTimeDoFrame jumps to TimeNow, so 100 ms at 33
			// ms per tick loses 1 ms. The test is strict, so exactly 33 ms elapsed gives 0 ticks.
			PastTack = (int)( elapsePastTack / ((long)delayToCompensate) );
			LastTimeDoFrame = TimeNow;
		}
		else
		{
			PastTack = 0;
		}
	}

    /**
     * The parameters carry the LastMessages snapshot. The view always receives messages and input
     * first. In state -1 nothing else gets them, in state 0 only the UI, and in states of 1 or
     * more the UI first, with levels getting a touch only when the UI did not intercept it and
     * getting keys and messages only when ModalWindow is -1.
     */
    private void Process( int Messages[][], int LastMessagesCount ) 
    {
		if( !Workable )
		{
			return;
		}
		
		MainView.Process( Messages, LastMessagesCount );
		
		if( TouchDown )
		{
			MainView.PerformTouchDown( Touches );
		}
		if( TouchMove )
		{
			MainView.PerformTouchMove( Touches );
		}
		if( TouchUp )
		{
			MainView.PerformTouchUp( Touches );
		}
		
		if( isKeyDown )
		{
			MainView.PerformKeyDown( KeyPressedCode );
		}
		if( isKeyUp )
		{
			MainView.PerformKeyUp( KeyUpCode );
		}		

		// A state below -1, as set by ExitGame, forwards the messages to the loader if one has
		// been created.
		if( EngineState < -1 )
		{
			if( Loader != null )
			{
				Loader.ProcessBase( Messages, LastMessagesCount );
			}
		}
		else
			if( EngineState == 0 )
			{
				if( TouchDown )
				{
					UI.PerformTouchDown( Touches );
				}
				if( TouchMove )
				{
					UI.PerformTouchMove( Touches );
				}
				if( TouchUp )
				{
					UI.PerformTouchUp( Touches );
				}
				
				if( isKeyDown )
				{
					UI.PerformKeyDown( KeyPressedCode );
				}
				if( isKeyUp )
				{
					UI.PerformKeyUp( KeyUpCode );
				}				

				UI.Process( Messages, LastMessagesCount );
			}
			else
				if( EngineState >= 1 )
				{
					
				if( TouchDown )
				{
						UI.PerformTouchDown( Touches );
						if( !UI.isInterceptTouch() )
						{
							Levels.PerformTouchDown( Touches );
						}
					}
					if( TouchMove )
					{
						UI.PerformTouchMove( Touches );
						if( !UI.isInterceptTouch() )
						{
							Levels.PerformTouchMove( Touches );
						}
					}
					if( TouchUp )
					{
						UI.PerformTouchUp( Touches );
						if( !UI.isInterceptTouch() )
						{
							Levels.PerformTouchUp( Touches );
						}
					}
					
					if( isKeyDown )
					{
						UI.PerformKeyDown( KeyPressedCode );
						if( UI.ModalWindow == -1 )
						{
							Levels.PerformKeyDown( KeyPressedCode );
						}
					}
					if( isKeyUp )
					{
						UI.PerformKeyUp( KeyUpCode );
						if( UI.ModalWindow == -1 )
						{
							Levels.PerformKeyUp( KeyUpCode );
						}
					}
					
					UI.Process( Messages, LastMessagesCount );
					if( UI.ModalWindow == -1 )
					{
						Levels.Process( Messages, LastMessagesCount );
					}
				}		
    }
    
    /**
     * Stores the array reference itself, and does nothing while the engine is not workable. The
     * overflow check fires when the count reaches max - 1, so a limit of 100 accepts 99 messages
     * per frame; any further message is logged and dropped.
     */
    public static void AddMessage( int Message[] )
    {
    	try
		{
    		if( !Workable )
    		{
    			return;
    		}
    		
    		if( MessagesCount == (MG_CONFIG.getMaxMessage() - 1) )
    		{
    			throw new Exception( "max message overflow" );
    		}
    		
    		Messages[MessagesCount++] = Message;
    		
		} 
		catch( Exception e ) 
		{
			MG_LOG.Print( "MG_ENGINE: AddMessage: Error: " + e.getMessage() );
		}
    }
    
    /**
     * Sets the soft-key flag for the matching pair, and that flag stays true until any key
     * release.
     */
    public void keyPressed(int code)
    {
		try
		{
			if( !Workable )
			{
				return;
			}
			
			if( BlockInput )
			{
				return;
			}
			
			KeyPressedCode = code;
			isKeyDown = true;
			
        	if ( (code == KEY_LEFTSOFT) || (code == KEY_LEFTSOFT2) )
        	{
            	KeySoftLeft = true;
         	}
         	else
         	if ( (code == KEY_RIGHTSOFT) || (code == KEY_RIGHTSOFT2) )
         	{
         		KeySoftRight = true;
        	}
        	
		} 
		catch( Exception e ) 
		{
			MG_LOG.Print( "MG_ENGINE: keyPressed: Error: " + e.getMessage() );
		}
    	
    }

   	/**
   	 * Clears both soft-key flags whichever key was released.
   	 */
   	public void keyReleased(int code)
    {
		try
		{
			if( !Workable )
			{
				return;
			}
			
			if( BlockInput )
			{
				return;
			}
			
			KeyUpCode = code;
			KeySoftLeft   = false;
			KeySoftRight  = false;
			isKeyUp = true;
			
		} 
		catch( Exception e ) 
		{
			MG_LOG.Print( "MG_ENGINE: keyReleased: Error: " + e.getMessage() );
		}
    }

	
	/**
	 * Stores the coordinate array reference, and TouchPress stays true until pointerReleased. A
	 * press and a release within one frame both reach Process, and both use the coordinates of the
	 * last event.
	 */
	public void pointerPressed( int[][] cords, int count ) 
	{		
		try
		{
			if( !Workable )
			{
				return;
			}
			
			if( BlockInput )
			{
				return;
			}
			
			TouchCount = count;
			Touches = cords;
			TouchState = TOUCH_DOWN;
			TouchPress = true;
			TouchDown = true;
			
		} 
		catch( Exception e ) 
		{
			MG_LOG.Print( "MG_ENGINE: pointerPressed: Error: " + e.getMessage() );
		}			
	}

    /**
     * Keeps TouchPress true and records the latest coordinates for one TOUCH_MOVE delivery.
     */
    public void pointerDragged( int[][] cords, int count ) 
    {
		try
		{
			if( !Workable )
			{
				return;
			}
			
			if( BlockInput )
			{
				return;
			}
			
			TouchCount = count;
			Touches = cords;
			TouchState = TOUCH_MOVE;
			TouchPress = true;
			TouchMove = true;
			
		} 
		catch( Exception e ) 
		{
			MG_LOG.Print( "MG_ENGINE: pointerDragged: Error: " + e.getMessage() );
		}					
    }

	/**
	 * Sets TouchPress to false, unlike the press and drag callbacks.
	 */
	public void pointerReleased( int[][] cords, int count ) 
	{	
		try
		{
			if( !Workable )
			{
				return;
			}
			
			if( BlockInput )
			{
				return;
			}
			
			TouchCount = count;
			Touches = cords;
			TouchState = TOUCH_UP;
			TouchPress = false;
			TouchUp = true;
			
		} 
		catch( Exception e ) 
		{
			MG_LOG.Print( "MG_ENGINE: pointerReleased: Error: " + e.getMessage() );
		}				
	}
	
	/**
	 * The view, scripts, timer and network are stepped every frame in every state, and then the
	 * state-specific work runs.
	 */
	private void DoFrame() 
	{
		if( !Workable )
		{
			return;
		}
		
		MainView.DoFrame();	//Запускаем Базовый DoFrame

		Script.DoFrame();	//Исполняем скрипты
		Timer.DoFrame();	//Исполняем таймер
		Net.Perform();
				
		if ( EngineState == -1 )
		{
			// The loader is created lazily on the first frame in state -1. If it reports itself
			// not workable, only a stack trace is printed, and it still receives DoFrameBase each
			// frame.
			if ( Loader == null )
			{
				Loader = new MG_LOADER();
				if ( !Loader.isWorkable() ) 
				{
					try
					{
						throw new Exception("can't initializate loader");
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
			
			Loader.DoFrameBase();
		}
		else
			if( EngineState == 0 )
			{
				UI.DoFrame();
			}
			else
				if( EngineState >= 1 )
				{
					//Исполняем игровой процесс
					if( UI.ModalWindow == -1 )
					{
						Levels.DoFrame();
					}
					UI.DoFrame();
				}	
	}
	
	/**
	 * Runs before any drawing for the frame.
	 */
	private void PreDraw()
	{
		if( !Workable )
		{
			return;
		}
		
		Render.PreRender();
	}
	
	/**
	 * Follows the same state split as DoFrame, and in state -1 draws nothing until the loader
	 * exists.
	 */
	private void Draw()
	{
		if( !Workable )
		{
			return;
		}
		
       	MainView.Draw();	//Запускаем Базовый Draw		

		if( EngineState == -1 )
		{
			// Если имеется экран загрузки зарисовываем его
			if ( Loader != null )
			{			
				Loader.Draw();
			}
		}
		else
	    	if( EngineState == 0 )
	    	{
	    		UI.Draw();		//Отрисовываем
	    	}						
			else
		    	if( EngineState >= 1 )
		    	{
		    		if( UI.ModalWindow == -1 )
					{
		    			Levels.Draw();	//Отрисовываем
					}
		    		
		    		UI.Draw();		//Отрисовываем
		    	}
	}
	
	/**
	 * Rebuilds the menus, then the levels, then notifies the view, in that order.
	 */
	public static void ChangeLang( int Lang )
	{
		UI.PrepareMenu();	
		
		Levels.PrepareLevels();
		
		MainView.OnChangeConfig();
	}
	
	/**
	 * The FPS text appears only when the config enables it and EngineState is negative (loading or
	 * exiting). Render.Render() runs last, after all drawing.
	 */
	private void PostDraw()
	{
		if( !Workable )
		{
			return;
		}
		
		MainView.DrawPost();	//Запускаем Базовый Draw		
		
		if( MG_CONFIG.getShowFps() &&
			EngineState < 0 )
		{
			Render.DrawTextTT( "FPS: " + Integer.toString( FPS ), 5, 5, 0 );
		}
		
		Render.Render();
	}
	
	public boolean PerformDrawTask()
	{
		return Render.PerformDrawTask();
	}
	
    /**
     * MainLoop returns this -2 to its caller, and Process then routes messages only to the view
     * and the loader.
     */
    public static void ExitGame()
    {
    	EngineState = -2;
    	
		MG_LOG.Print( "=============================================================", 1 );
    	
    }   
    
	protected boolean pause() 
	{
		return true;
	}

	/**
	 * Reloads the textures when a renderer exists, then restarts frame timing.
	 */
	protected boolean resume() 
	{
		if( Render != null )
		{
			Render.ReLoadTextures();
		}
		
		initTime();
		return true;
	}
	
	/**
	 * Checks in priority order: the modal window, then the active UI window, then the level
	 * window.
	 */
	public static int GetCurrentWindow()
	{
		if( UI.getModalWindow() != -1 )
			return UI.getModalWindow();
		
		if( UI.getActiveWindow() != -1 )
			return UI.getActiveWindow();
		
		return Levels.GetActiveWindow();
	}

	/**
	 * Looks up the key "T" + id and falls back to the key itself, so id 12 gives "T12" when no
	 * text is defined.
	 */
	public static String getTexts(final int id){
		if( id == -1 )
			return null;
		
		return Strings.getProperty( "T" + id, "T" + id );
	}

	public static int getEngineState() {
		return EngineState;
	}

	/**
	 * Leaving a level state for a different state calls OnClose, and any new state of 1 or more
	 * calls OnShow. Setting 2 again when already in 2 calls only OnShow, while going from 1 to 0
	 * calls only OnClose.
	 */
	public static void setEngineState(int engineState) {
		if ( ( EngineState > 0 ) && ( EngineState != engineState ) )
		{
			Levels.OnClose();
		}
		EngineState = engineState;
		if ( EngineState >= 1 )
		{
			Levels.OnShow();
		} 
	}

	public static int getValue(int key) {
		return Value[key];
	}

	public static int GetTouchState() {
		return TouchState;
	}
	
    public static void setTouchState(int touchState) {
		TouchState = touchState;
	}

	public static int[][] getTouches() {
		return Touches;
	}

	public static void setTouches(int[][] touches) {
		Touches = touches;
	}

	public static int getKeyPressedCode() {
		return KeyPressedCode;
	}

	public static void setKeyPressedCode(int keyCode) {
		KeyPressedCode = keyCode;
	}
	

	public static boolean isKeySoftLeft() {
		return KeySoftLeft;
	}

	public static void setKeySoftLeft(boolean keySoftLeft) {
		KeySoftLeft = keySoftLeft;
	}

	public static boolean isKeySoftRight() {
		return KeySoftRight;
	}

	public static void setKeySoftRight(boolean keySoftRight) {
		KeySoftRight = keySoftRight;
	}

	public static boolean isBlockInput() {
		return BlockInput;
	}

	public static void setBlockInput(boolean blockInput) {
		BlockInput = blockInput;
	}

	public static boolean isTouchPress() 
	{
		return TouchPress;
	}

	public static void setTouchPress( boolean isTouchPress )
	{
		MG_ENGINE.TouchPress = isTouchPress;
	}

	public static int getTaktMilisecDelay() 
	{
		return TaktMilisecDelay;
	}

	public static void setTaktMilisecDelay(int takt) 
	{
		TaktMilisecDelay = takt;
	}
	
}
