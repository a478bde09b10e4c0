import static org.robolectric.Shadows.shadowOf;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the host's part for the game under Robolectric, and no more: Android starts the manifest's
 * launcher Activity, the user answers the permission request and the terms dialog, and the GL thread
 * hands the renderer a surface and frames (with the GL stand-in from stubs/). Touches go through
 * GLGameView.dispatchTouchEvent. The frame clock is Robolectric's: each frame moves it on by frameMs
 * (GameTestRunner has the engine read that clock). The device's media player and sound pool know
 * the game's sound files. Everything else is the program's own code.
 */
public class GameHost {

	public static final int WIDTH = 800, HEIGHT = 480;

	/** Game time of one frame in ms: the host's clock moves on by this much before each frame. */
	public int frameMs = 30;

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
		// Null when the manifest has no launcher activity; getComponent() on the next line then
		// throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Sounds are described before setup, so the create listener records players the game makes
		// while starting.
		describeSounds(app.getAssets());
		// setup() takes the activity through create, start, resume and visible, as a launch does.
		GameHost host = new GameHost(Robolectric.buildActivity(cls, intent).setup());
		host.idle();
		return host;
	}

	public void idle() {
		// Runs whatever is due on the main looper without moving the clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game's sound files (assets snd/) by their offset in the package, where a descriptor of one starts. */
	private static final Map<Long, String> soundFiles = new HashMap<>();
	private static final List<MediaPlayer> players = new ArrayList<>();

	/**
	 * The device's media player knows the game's sound files: a file opened by its asset
	 * descriptor is its path, and the length of each is that of its OGG stream (the last page's
	 * granule position over the sample rate of the identification header).
	 */
	private static void describeSounds(AssetManager am) throws Exception {
		// The maps are static, so they are cleared for each launch in the same JVM.
		soundFiles.clear();
		players.clear();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		// Keys are start offsets in the package; an unknown offset gets its own fd@offset name.
		DataSource.setFileDescriptorTransform((fd, offset) -> soundFiles.getOrDefault(offset, fd + "@" + offset));
		for (String f : am.list("snd")) {
			AssetFileDescriptor d = am.openFd("snd/" + f);
			soundFiles.put(d.getStartOffset(), "snd/" + f);
			d.close();
			ByteBuffer b = ByteBuffer.wrap(am.open("snd/" + f).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
			// ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets.
			String text = new String(b.array(), "ISO-8859-1");
			// The rate is the 32-bit field 12 bytes after "\1vorbis"; samples is the 64-bit
			// granule position 6 bytes after the last "OggS". For example, 441000 samples at 44100
			// Hz give 10000 ms.
			long rate = b.getInt(text.indexOf("\1vorbis") + 12), samples = b.getLong(text.lastIndexOf("OggS") + 6);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("snd/" + f),
					new ShadowMediaPlayer.MediaInfo((int) (samples * 1000 / rate), 0));
		}
	}

	/** The sound file that a media player of the game plays now, or null. */
	public static String music() {
		for (MediaPlayer p : players)
			if (shadowOf(p).isReallyPlaying())
				for (String f : soundFiles.values())
					if (DataSource.toDataSource(f).equals(shadowOf(p).getDataSource()))
						return f;
		return null;
	}

	/**
	 * The device's sound pool, which Robolectric knows only for sounds loaded by path or resource:
	 * a sound loaded by its asset descriptor is loaded as that asset's path, so that each sound has
	 * its own id and ShadowSoundPool.wasPathPlayed tells which one the game played (played()).
	 * GameTestRunner puts it in place of Robolectric's.
	 */
	@Implements(SoundPool.class)
	public static class SoundPoolShadow extends ShadowSoundPool {
		@Implementation
		protected int load(FileDescriptor fd, long offset, long length, int priority) {
			return load(soundFiles.get(offset), priority);
		}
	}

	/**
	 * The device's media player, with one next playback event at a time. Robolectric's player
	 * schedules the next event both inside the event that starts a looping track over and after
	 * each event, so the events of a looping track doubled with each turn of it and filled the main
	 * looper. GameTestRunner puts it in place of Robolectric's.
	 */
	@Implements(MediaPlayer.class)
	public static class MediaPlayerShadow extends ShadowMediaPlayer {
		@Override
		public void postEventDelayed(MediaEvent e, long delay) {
			// Any pending event of this kind is removed first, so at most one stays queued.
			getHandler().removeMessages(MEDIA_EVENT, e);
			super.postEventDelayed(e, delay);
		}
	}

	/** The sound files (e.g. "snd/click.ogg") that the game's sound pool played since the last call. */
	public static List<String> played() throws Exception {
		// The pool is read from the sound manager's soundPool field; renaming that field breaks
		// this lookup.
		Field f = SoundPoolManager.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) f.get(MG_SOUND_DRIVER.soundManager));
		List<String> files = new ArrayList<>();
		for (String s : soundFiles.values())
			if (pool.wasPathPlayed(s))
				files.add(s);
		// Clearing makes each call report only the sounds played since the previous call.
		pool.clearPlayed();
		return files;
	}

	/** The user's answer to the last permission request. */
	public boolean answerPermissions(boolean grant) {
		ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
		// No request was made yet, so there is nothing to answer.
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

	/**
	 * Waits for a dialog that another thread posts, without drawing frames, so that the game's
	 * frames (and its clock) start at the same point every time.
	 */
	public boolean awaitDialog() throws InterruptedException {
		// Up to 200 polls of 10 ms each, about two seconds of real time.
		for (int i = 0; i < 200 && dialog() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		return dialog() != null;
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
		// On the first frame the GL view is found and its renderer read from the view's own class;
		// the surface callbacks run once before any draw.
		if (!surface) {
			view = findGLView(activity.getWindow().getDecorView());
			Field f = view.getClass().getDeclaredField("renderer");
			f.setAccessible(true);
			renderer = (GLSurfaceView.Renderer) f.get(view);
			renderer.onSurfaceCreated(gl10, null);
			// Taps in screen coordinates are meant for this 800x480 surface.
			renderer.onSurfaceChanged(gl10, WIDTH, HEIGHT);
			surface = true;
		}
		// The clock moves on before the draw, so each frame sees frameMs more game time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frameMs));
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
		// A last check after the final frame, so a condition met by that frame still counts.
		return c.holds();
	}

	/**
	 * Runs frames until the condition holds, giving work on other threads (a background task, a
	 * server's answer) real time between frames; false if it did not hold within ms of real time.
	 */
	public boolean runUntilMs(Condition c, long ms) throws Exception {
		// ms is real time: each round sleeps 10 ms and then draws one frame, so game time runs at
		// its own pace.
		for (long end = System.nanoTime() + ms * 1000000; !c.holds(); frame()) {
			if (System.nanoTime() > end)
				return false;
			Thread.sleep(10);
		}
		return true;
	}

	public void frames(int n) throws Exception {
		for (int i = 0; i < n; i++)
			frame();
	}

	private void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		// Recycled after dispatch, since MotionEvent instances come from a pool.
		e.recycle();
	}

	/** Starts the program as a player does and waits for the main menu. */
	public static GameHost startToMenu() throws Exception {
		GameHost host = launch();
		host.answerPermissions(true);
		// The terms dialog is answered with its negative button; if none shows within about two
		// seconds, the start goes on.
		if (host.awaitDialog())
			host.pressDialog(DialogInterface.BUTTON_NEGATIVE);
		// Up to 2000 frames for the engine to build its UI and make window 0 active.
		if (!host.runUntil(() -> MG_ENGINE.UI != null && MG_ENGINE.UI.getActiveWindow() == 0, 2000))
			throw new AssertionError("no main menu");
		return host;
	}

	/** The window on top: the modal one, else the active one. */
	public static int top() {
		// A negative ModalWindow means no modal window is open.
		return MG_ENGINE.UI.ModalWindow >= 0 ? MG_ENGINE.UI.ModalWindow : MG_ENGINE.UI.getActiveWindow();
	}

	/** A tap at the centre of object obj of window win, where the engine draws it. */
	public void tapObject(int win, int obj) throws Exception {
		tap(MG_ENGINE.UI.getWindow(win).GetObject(obj));
	}

	/** Closes the story page or tutorial lesson on top, as a player taps them away. */
	public void dismiss() throws Exception {
		// Six rounds of 30 frames; each round closes at most one window 27 or window 15.
		for (int i = 0; i < 6; i++) {
			frames(30);
			if (top() == 27)
				tapObject(27, 7);
			else if (top() == 15)
				tapObject(15, 1);
		}
	}

	/** Swaps the first pair that the board itself lists as a match, by dragging one onto the other. */
	public boolean swapMove() throws Exception {
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		// False if the board stays busy or another window stays on top for 300 frames, or if the
		// board lists no move.
		if (!runUntil(() -> !game.isAnimation() && top() == GameMenu.winGameMenuID, 300) || !game.getBoard().getMoves())
			return false;
		Match3Board b = game.getBoard();
		int row = b.moves[0][0], col = b.moves[0][1], h = Match3Board.itemSize / 2;
		Match3Item a = b.items[b.board[row][col]];
		// moves[0] holds row, column and direction: direction 0 pairs the item with its right
		// neighbour, any other value with the item below.
		Match3Item c = b.items[b.moves[0][2] == 0 ? b.board[row][col + 1] : b.board[row + 1][col]];
		drag(game.getBoardX() + a.x + h, game.getBoardY() + a.y + h, game.getBoardX() + c.x + h, game.getBoardY() + c.y + h);
		return true;
	}

	/** A finger put down at (x, y), moved to (x2, y2) and lifted. */
	public void drag(int x, int y, int x2, int y2) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Frames between the steps let the engine see down, move and up in separate frames.
		frames(2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		frames(2);
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	/** A tap at the centre of an engine object, e.g. a row that the engine cloned into a list. */
	public void tap(MG_OBJECT2D o) throws Exception {
		// The centre is the draw position plus half the object's size.
		tap(o.getDrawCx() + o.getWidth() / 2, o.getDrawCy() + o.getHeight() / 2);
	}

	/** A key pressed and released on the game view, as Android hands it over. */
	public void key(int code) throws Exception {
		// Down and up go straight to the view's key handlers, with three frames after each.
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(3);
		view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(3);
	}

	/**
	 * A tap on an object whose release is handled by one pass of the engine's main loop instead of
	 * a whole renderer frame; returns the loop's result. On -2 (MG_ENGINE.ExitGame) the renderer
	 * would call Main.Exit, which ends the process with System.exit, so the host stops there.
	 */
	public int tapThenLoop(MG_OBJECT2D o) throws Exception {
		int x = o.getDrawCx() + o.getWidth() / 2, y = o.getDrawCy() + o.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		// The up is handled by this single MainLoop pass rather than a frame, so a -2 result comes
		// back before the renderer could end the process.
		return MG_DRAW_DRIVER.getEngine().MainLoop();
	}

	/** A tap at screen coordinates, with frames between down and up as a finger gives. */
	public void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}
}
