/*
 * Acts as the Android-side base view for the engine. onCreate records this object as a shared
 * static instance and context, installs a GL game view whose renderer is bound to it, calls
 * createApp, and then adds a hidden full-screen layout and initialises the ad integration. The
 * engine hooks are empty defaults for subclasses. Lifecycle callbacks log and forward to pauseApp,
 * resumeApp or destroyApp, and destroying the activity ends the process. It also holds logical,
 * real and stage sizes, each defaulting to 480x320.
 */
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.HCAppBase;
import com.drasavel.LeisureIntegration;

public abstract class MG_HCVIEW extends HCAppBase implements MG_ABSTRACT_VIEW
{
	public static final boolean CaramelDebug = false;

	/**
	 * Created hidden in onCreate and added over the game view.
	 */
	public static RelativeLayout adsLayout;
	
	private static MG_ABSTRACT_VIEW instance;

	private static GLGameView gameView;

	/**
	 * MG_ENGINE.Init writes this logical size through setWidth and setHeight when the stage
	 * changes.
	 */
	private int Width = 480;
	
	private int Height = 320;
	
	private int realWidth = 480;
	
	private int realHeight = 320;	
	
	private int stageWidth = 480;
	
	private int stageHeight = 320;
	
	public static int KEY_LEFTSOFT; //SoftLeft OLD 
	public static int KEY_RIGHTSOFT;	//SoftRight OLD 

	public static int KEY_LEFTSOFT2; //SoftLeft OLD 
	public static int KEY_RIGHTSOFT2;	//SoftRight OLD 
	
	static Activity mainActivity;
	
	/**
	 * The instance and the static context are assigned before the GL view is built, so the
	 * renderer and MG_SYSTEM can see them. createApp runs after the content view is set, and the
	 * ad layout is added last so it sits on top.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		MG_LOG.Print("MG_HCVIEW.onCreate()");
		
		instance = this;
		
		MG_HCVIEW.mainActivity = this.getContext();
		MG_SYSTEM.mainView = instance;
		MG_SYSTEM.context = MG_HCVIEW.mainActivity;
		
		
		gameView = new GLGameView(MG_HCVIEW.mainActivity);

		gameView.setRenderer(new GLRendererHC( instance ));

		MG_HCVIEW.mainActivity.setContentView(gameView);

		createApp();

		gameView.requestFocus();
		
		
		adsLayout = new RelativeLayout(AppCtrl.context);
		adsLayout.setVisibility(View.GONE);
		
		AppCtrl.context.addContentView(adsLayout, new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		LeisureIntegration.init(MG_HCVIEW.mainActivity);
	}

	public void createApp()
	{
		MG_LOG.Print("createApp");
	}
	
	public boolean onBackPressed()
	{
		return false;
	}
	
	public void pauseApp()
	{
		MG_LOG.Print("pauseApp");
	}
	
	public void pauseAppForGame()
	{
		MG_LOG.Print("pauseAppForGame");
	}
	
	public void resumeApp()
	{
		MG_LOG.Print("resumeApp");
	}
	
	public void destroyApp()
	{
		MG_LOG.Print("destroyApp");
	}
	
	
	protected void destroyApp(boolean unconditional)
	{
		System.out.print("destroyApp");
	}
	
	public MG_ABSTRACT_VIEW getInstance()
	{
		return instance;
	}
	
	/**
	 * Ignores width and returns the engine's current stage.
	 */
	public int getTextureStage( int width )
	{
		return MG_ABSTRACT_ENGINE.Stage;
	}
	


	public void PostInit()
	{
		
	}
	
	public void InitComplite()
	{
		
	}
	
	public void InitConfig()
	{

	}
	
    /**
     * Returning true is the default for subclasses that do not handle messages.
     */
    public boolean Process( int Messages[][], int messageCount )
    {
    	return true;
    }
    
	public void DoFrame()
	{
		
	}
	
	public void Draw()
	{
		
	}
	
	public void DrawPost()
	{
		
	}
	
	public void PerformKeyDown( int keyCode )
    {
        
    }

    public void PerformKeyUp( int keyCode )
    {       
    }
    
	public void PerformTouchDown( int [][]touchs )
    {
                
    }
    
    public void PerformTouchMove( int [][]touchs )
    {
                
    }

	public void PerformTouchUp( int [][]touchs )
    {                               

    }

	/**
	 * Runs the OnExit hook before the process ends.
	 */
	public void Exit()
	{
		OnExit();
		
		MG_LOG.Print("exit");
		System.exit(0);
	}

	public void OnExit()
	{
		
	}
	
	public void OnChangeConfig()
	{
		
	}

	protected void onStart()
	{
		super.onStart();
		MG_LOG.Print("MG_HCVIEW.onStart()");
	}
	
	/**
	 * Refocuses the game view before calling the resumeApp hook.
	 */
	protected void onResume()
	{
		super.onResume();
		MG_LOG.Print("MG_HCVIEW.onResume()");
		gameView.requestFocus();
		
		 resumeApp();
	}

	protected void onPause()
	{
		super.onPause();

		MG_LOG.Print("MG_HCVIEW.onPause()");
		
		pauseApp();
	}

	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * The library teardown runs first, then the destroyApp hook, then System.exit ends the whole
	 * process.
	 */
	protected void onDestroy()
	{
		HCLib.destroy();
		MG_LOG.Print("MG_HCVIEW.onDestroy()");

		destroyApp();

		System.exit(0);
	}

	public int getHeight()
	{
		return Height;
	}

	public void setHeight(int height)
	{
		Height = height;
	}

	public int getWidth()
	{
		return Width;
	}

	public void setWidth(int width)
	{
		Width = width;
	}

	public int getRealHeight()
	{
		return realHeight;
	}

	public void setRealHeight(int realHeight)
	{
		this.realHeight = realHeight;
	}

	public int getRealWidth()
	{
		return realWidth;
	}

	public void setRealWidth(int realWidth)
	{
		this.realWidth = realWidth;
	}	
	
	public int getStageHeight()
	{
		return stageHeight;
	}

	public void setStageHeight(int stageHeight)
	{
		this.stageHeight = stageHeight;
	}

	public int getStageWidth()
	{
		return stageWidth;
	}

	public void setStageWidth(int stageWidth)
	{
		this.stageWidth = stageWidth;
	}

	public static void openReklama()
	{
			showCaramel();
	}

	/**
	 * Posts to the UI thread, where the ads are shown only if they are loaded when the task runs.
	 * Any exception while posting is ignored, and the calling thread then yields.
	 */
	public static void showCaramel() 
	{
		try
		{
			AppCtrl.context.runOnUiThread(new Runnable()	{
				public void run()
				{
					if ( LeisureIntegration.isLoaded() )
					{
						LeisureIntegration.showAds();
					}
				}
			});
		}
		catch (Exception e)
		{
			
		}
		Thread.yield();
	}
	
    /**
     * Losing window focus calls pauseAppForGame, while regaining focus does nothing here.
     */
    protected void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(!hasFocus)
        {
    		pauseAppForGame();
        }
    }	

	private static void showToast( String text, String title )
	{
	}

}
