/*
 * Plays one music track at a time through a MediaPlayer held in static fields. A call to play
 * builds the player from the track, reads the system music volume as a percent and starts
 * playback. The completion callback counts down LoopCount and calls play again until it reaches
 * zero, which gives a finite number of repeats. A value of -1 hands endless looping to the player
 * itself.
 */
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public final class SoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private AudioManager mgr;
	private int volume;
	private static int LoopCount;
	private static MediaPlayer player;
	private static MG_SOUND_TRACK CurrentTrack;
	public static boolean SoundIsOn;
	public static Context context;

	public SoundManager(Context context) {
		SoundManager.context = context;
		mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Stream volume is converted to a percent, for example 7 of 15 becomes round(46.67) = 47.
		volume = Math.round(100 * mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		if (volume > 100) {
			volume = 100;
		}
	}

	public int play(MG_SOUND_TRACK soundTrack, int looping) {
		MG_LOG.Print("play music");
		if (!SoundIsOn)
			return 0;
		if (looping == 0)
			return 0;
		if (player != null) {
			if (player.isPlaying()) {
				// A track that is still playing is never interrupted; the caller gets -1 and the
				// new track is ignored.
				return -1;
			}
		}
		if (player != null)
			player.release();
		CurrentTrack = soundTrack;
		LoopCount = looping;
		soundTrack.createPlayer();

		player = soundTrack.getTrack();
		if (player != null) {
			// -1 means infinite looping
			player.setLooping(looping == -1);
			player.seekTo(0);
			mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			volume = Math.round(100 * mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			if (volume > 100) {
				volume = 100;
			}
			setVolume(volume);
			player.setOnCompletionListener(this);
			player.start();
		}
		return 0;
	}

	public void stop() {
		if (player != null) {
			if (player.isPlaying())
				player.pause();
			player.release();
		}
		// The player is paused and released before the reference is dropped.
		player = null;
	}

	public void setVolume(int current) {
		// Input is a percent; it is clamped to 0..1 for the player and stored back as a percent.
		float curr = (float) current / 100f;
		if (curr > 1f)
			curr = 1f;
		if (curr < 0f)
			curr = 0f;
		volume = Math.round(100 * curr);
		if (volume > 100)
			volume = 100;
		if (player != null)
			if (player.isPlaying())
				player.setVolume(curr, curr);
	}

	public int getVolume() {
		return volume;
	}

	public void destroy() {
		stop();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Example with looping 3: the first play ends and the count becomes 2, which replays; 1
		// replays again; 0 stops, so the track plays three times in all.
		LoopCount--;
		if (LoopCount != 0)
			play(CurrentTrack, LoopCount);
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		player.reset();
		return true;
	}
}
