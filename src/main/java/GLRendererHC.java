/*
 * Runs a GL10 renderer that waits out a few frames, then initializes the view and engine once a
 * nonzero surface size is known. It rebuilds a top-left-origin 2D projection after each surface
 * change. Each frame it runs the engine loop, and once the engine reports completion it hands
 * updates and drawing to HCLib. onSurfaceChanged stores sizes and raises initProjection, which
 * onDrawFrame clears, and the inherited flags carry state between the two. Key and pointer events
 * go to HCLib first and reach the superclass handlers only when HCLib returns false.
 */
import android.opengl.GLU;
import android.view.KeyEvent;

import com.jalrorel.sdk.HCLib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.MidletView;

public class GLRendererHC extends MG_RENDERER {

	MG_TEXTURE bg, back;
	MG_VERTEX vert;
	
	// number of first frames to skip before drawing starts
	private int skip = 3;
	
	public GLRendererHC(MG_ABSTRACT_VIEW view) {
		super(view);
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{
		// With skip at 3, the first three frames return here, logging 2, 1 and 0, and the fourth
		// frame draws; skipped frames also bypass the sleep at the end.
		if (skip > 0) 
		{
			skip--;
			
			MG_LOG.Print(
					"GLRendererHC.onDrawFrame(). Skip frame: " + skip + 
					" ...............................................");
			
			return;
		}
		
		MG_DRAW_DRIVER.setGL(gl);
		
		// No engine work happens until onSurfaceChanged has seen a nonzero size.
		if (isSurfaceInited)
		{
			// Runs once: the engine is fetched and given to the draw driver before the view and
			// engine init steps, which then run in a fixed order.
			if (!isInited) 
			{
				MG_LOG.Print(
					"GLRendererHC.onDrawFrame().Start init" +
					"...............................................");
				
				engine = mainView.getEngine();
				
				MG_DRAW_DRIVER.setEngine(engine);
				
				mainView.Init();
				
				engine.init();
			
				mainView.InitConfig();

				mainView.PostInit();
				
				isInited = true;
				
				MG_LOG.Print(
					"GLRendererHC.onDrawFrame().Init OK" +
					"...............................................");
			}

			if (initProjection) 
			{
				MG_LOG.Print(
						"GLRendererHC.onDrawFrame().initProjection" + 
						"...............................................gluOrtho2D: " + 
						mainView.getWidth() + ", " + mainView.getHeight());
				
				gl.glMatrixMode(GL10.GL_PROJECTION); // set matrix to projection mode
				gl.glLoadIdentity(); // reset the matrix to its default state

				// drawing scaling enabled
				if (MG_DRAW_DRIVER.isScaleEnable())
				{
					// Passing the height as bottom and 0 as top flips y, so the origin is top-left
					// and y grows downward; with scaling the real surface size is used, otherwise
					// the logical size.
					GLU.gluOrtho2D(gl, 0.0f, mainView.getRealWidth(), mainView.getRealHeight(), 0.0f);
				}
				else
				{
					GLU.gluOrtho2D(gl, 0.0f, mainView.getWidth(), mainView.getHeight(), 0.0f);
				}
				
				gl.glMatrixMode(GL10.GL_MODELVIEW); // set matrix to model view mode
				gl.glLoadIdentity(); // reset the matrix to its default state

				initProjection = false;

				
				// The engine is resumed after every projection rebuild, so this happens after each
				// surface change, the first one included.
				engine.resume();
			}

			MG_DRAW_DRIVER.SetClipRect(0, 0, mainView.getWidth(), mainView.getHeight());
			MG_DRAW_DRIVER.Clear();
		
			int ret = engine.MainLoop();

			// Return codes -1 and -2 do not count as completion; the first other value sets the
			// flag and calls InitComplite exactly once.
			if (ret != -1 && ret != -2 && !isEngineInitComplite) 
			{
				isEngineInitComplite = true;

				mainView.InitComplite();
			}
			
			// On -2 the view exits, and HCLib neither updates nor draws in that frame.
			if (ret == -2) 
			{
				mainView.Exit();
			}
			else
				if (isEngineInitComplite) 
				{					
					HCLib.update();
					
					HCLib.drawGL( gl );
				}
		}
		
		try 
		{
			Thread.sleep(10);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		// Zero sizes are ignored, so initProjection stays as it was.
		if (width == 0 || height == 0) 
			return;

		MG_LOG.Print("GLRendererHC.onSurfaceChanged");
		
		GLRendererHC.gl = gl;
		
		int viewWidth = width;
		int viewHeight = height;
		
		// During skip frames, or on the first call, the view takes the new size. Later calls keep
		// the stored real size for the viewport. For example, 800x480 first and 480x800 later
		// still gives an 800x480 viewport.
		if (!isSurfaceInited || skip > 0)
		{
			mainView.setRealWidth(viewWidth);
			mainView.setRealHeight(viewHeight);
		
			mainView.setWidth(viewWidth);
			mainView.setHeight(viewHeight);
		
			isSurfaceInited = true;
		}
		else if (isSurfaceInited && skip == 0) 
		{ 
			viewWidth = mainView.getRealWidth();
			viewHeight = mainView.getRealHeight();
		}
		
		MG_LOG.Print(
				"GLRendererHC.onSurfaceChanged()" + 
				"................................................glViewport: " + 
				viewWidth + ", " + viewHeight + 
				", real size: " + width + ", " + height);
		
		gl.glViewport(0, 0, viewWidth, viewHeight);
		
		initProjection = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		MG_LOG.Print(
				"GLRendererHC.onSurfaceCreated()" + 
				"................................................");

		GLRendererHC.gl = gl;
		
		gl.glDisable(GL10.GL_DITHER);
	    gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
	    
	    // Enable scissor clipping in OpenGL
		gl.glEnable(GL10.GL_SCISSOR_TEST);

		gl.glClearColor(0, 0, 0, 1);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		// Culling removes back faces by default, so triangles wound counter-clockwise on screen
		// are not drawn.
		gl.glFrontFace(GL10.GL_CW);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_BLEND);      
		// A source factor of GL_ONE expects colors already multiplied by their alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Enable texture and vertex array usage
		gl.glEnable(GL10.GL_TEXTURE_2D);        
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
	      
		// The platform key code is converted to a canvas key before HCLib sees it.
		int key = MidletView.getCanvasKey(i);
		
		if( HCLib.keyEvent(HCLib.KEY_EVENT_PRESSED, key) )
		  return true;
		
    	return super.onKeyDown(i, keyevent);
    }
    
	@Override
    public boolean onKeyUp(int i, KeyEvent keyevent){
    	
		int key = MidletView.getCanvasKey(i);
		
		if( HCLib.keyEvent(HCLib.KEY_EVENT_RELEASED, key) )
		  return true;
		
    	return super.onKeyUp(i, keyevent);
    }
    
	@Override
    protected void pointerPressed(int ai[][], int i) {
		
    	if (MG_DRAW_DRIVER.isScaleEnable())
    	{
    		// Coordinates come from the first TouchBuf slot, not from ai; they are multiplied by
    		// the scale factors and truncated by the int cast.
    		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_PRESSED,
    				(int)(MG_ABSTRACT_ENGINE.TouchBuf[0][0] * MG_DRAW_DRIVER.getScaleX()), 
    				(int)(MG_ABSTRACT_ENGINE.TouchBuf[0][1] * MG_DRAW_DRIVER.getScaleY()) ))
    		  return;
    	}
    	else
    	{
    		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_PRESSED, MG_ABSTRACT_ENGINE.TouchBuf[0][0], MG_ABSTRACT_ENGINE.TouchBuf[0][1]))
    		  return;
    	}
    	
    	super.pointerPressed(ai, i);
	}

	@Override
	protected void pointerDragged(int ai[][], int i) {
		
    	if (MG_DRAW_DRIVER.isScaleEnable())
    	{
    		// This follows the same scaling and TouchBuf rule as pointerPressed, with the dragged
    		// event type.
    		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_DRAGGED,
    				(int)(MG_ABSTRACT_ENGINE.TouchBuf[0][0] * MG_DRAW_DRIVER.getScaleX()), 
    				(int)(MG_ABSTRACT_ENGINE.TouchBuf[0][1] * MG_DRAW_DRIVER.getScaleY()) ))
    		  return;
    	}
    	else
    	{
    		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_DRAGGED, MG_ABSTRACT_ENGINE.TouchBuf[0][0], MG_ABSTRACT_ENGINE.TouchBuf[0][1]))
    		  return;
    	}
    	
    	super.pointerDragged(ai, i);
	}

	@Override
    protected void pointerReleased(int ai[][], int i)
    {
    	if (MG_DRAW_DRIVER.isScaleEnable())
    	{
    		// This follows the same scaling and TouchBuf rule as pointerPressed, with the released
    		// event type.
    		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_RELEASED,
    				(int)(MG_ABSTRACT_ENGINE.TouchBuf[0][0] * MG_DRAW_DRIVER.getScaleX()), 
    				(int)(MG_ABSTRACT_ENGINE.TouchBuf[0][1] * MG_DRAW_DRIVER.getScaleY()) ))
    		  return;
    	}
    	else
    	{
    		if (HCLib.pointerEvent(HCLib.POINTER_EVENT_RELEASED, MG_ABSTRACT_ENGINE.TouchBuf[0][0], MG_ABSTRACT_ENGINE.TouchBuf[0][1]))
    		  return;
    	}
    	
    	super.pointerReleased(ai, i);
    }
    
}
