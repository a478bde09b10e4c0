/*
 * Android GL surface view that asks for a translucent surface with 8-bit RGBA and no depth or
 * stencil buffer, takes focus, and hands every touch and key event to the MG_RENDERER given
 * through setRenderer.
 */
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GLGameView extends GLSurfaceView {

	private Context context;
	private MG_RENDERER renderer;

	public GLGameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		start();
	}

	public GLGameView(Context context) {
		super(context);

		this.context = context;

		start();
	}

	private void start(){
		// A translucent format together with an alpha channel lets content behind the view show
		// through.
		getHolder().setFormat(PixelFormat.TRANSLUCENT); 
	    setEGLConfigChooser(8, 8, 8, 8, 0, 0);
	    
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    MG_LOG.Print("GLGameView.onConfigurationChanged");
	}

	public void setRenderer(MG_RENDERER renderer) {
		this.renderer = renderer;

	    super.setRenderer(renderer);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// This replaces the whole touch dispatch with the renderer's handler, so setRenderer must
		// run before any input arrives; the key handlers below depend on it the same way.
		return renderer.onTouchEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return renderer.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		return renderer.onKeyUp(keyCode, event);
	}
}
