import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host's part for the game under Robolectric, and no more: Android starts the manifest's
 * launcher Activity, the user answers the permission request and the terms dialog, and the GL thread
 * hands the renderer a surface and frames (with the GL stand-in from stubs/). Touches go through
 * GLGameView.dispatchTouchEvent. Everything else is the program's own code.
 */
public class GameHost {

	public static final int WIDTH = 800, HEIGHT = 480;

	public final ActivityController<? extends Activity> controller;
	public final Activity activity;
	private GLSurfaceView.Renderer renderer;
	private GLSurfaceView view;
	private final GL10 gl10 = gl.GLStandIn.create();
	private boolean surface;

	private GameHost(ActivityController<? extends Activity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the Activity that the manifest names as MAIN/LAUNCHER, as Android would. */
	public static GameHost launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		GameHost host = new GameHost(Robolectric.buildActivity(cls, intent).setup());
		host.idle();
		return host;
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's answer to the last permission request. */
	public boolean answerPermissions(boolean grant) {
		ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
		if (req == null)
			return false;
		int[] results = new int[req.requestedPermissions.length];
		for (int i = 0; i < results.length; i++)
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		if (grant)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
		idle();
		return true;
	}

	/** The dialog on screen, if any. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the alert dialog on screen. */
	public void pressDialog(int which) {
		AlertDialog d = (AlertDialog) dialog();
		d.getButton(which).performClick();
		idle();
	}

	private GLSurfaceView findGLView(View v) {
		if (v instanceof GLSurfaceView)
			return (GLSurfaceView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GLSurfaceView r = findGLView(((ViewGroup) v).getChildAt(i));
				if (r != null)
					return r;
			}
		return null;
	}

	/** One frame from the GL thread; the surface is created and sized before the first one. */
	public void frame() throws Exception {
		if (!surface) {
			view = findGLView(activity.getWindow().getDecorView());
			Field f = view.getClass().getDeclaredField("renderer");
			f.setAccessible(true);
			renderer = (GLSurfaceView.Renderer) f.get(view);
			renderer.onSurfaceCreated(gl10, null);
			renderer.onSurfaceChanged(gl10, WIDTH, HEIGHT);
			surface = true;
		}
		renderer.onDrawFrame(gl10);
		idle();
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs frames until the condition holds; false if it did not within maxFrames. */
	public boolean runUntil(Condition c, int maxFrames) throws Exception {
		for (int i = 0; i < maxFrames; i++) {
			if (c.holds())
				return true;
			frame();
		}
		return c.holds();
	}

	public void frames(int n) throws Exception {
		for (int i = 0; i < n; i++)
			frame();
	}

	private void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap at screen coordinates, with frames between down and up as a finger gives. */
	public void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}
}
