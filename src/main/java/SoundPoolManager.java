/*
 * Loads short sound effects from assets into a SoundPool, one slot per name index, and limits how
 * often each slot can restart. Each slot has a countdown in milliseconds; play fires only when it
 * is zero and then sets it to that slot's maxTime. A background Manager thread lowers every
 * countdown by 100 every 100 ms. A nonzero countdown also marks the slot's stream as active for
 * volume changes and stop. init must run before play, stop or setVolume, and calling it again
 * rebuilds the pool through destroy.
 */
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundPoolManager {
	public static final int SOUNDS_MAX = 16;
	private AudioManager mgr;
	private SoundPool soundPool;
	private int[] maxTime;
	/**
	 * Written by the calling thread in play and stop, and by the Manager thread every tick.
	 */
	private volatile int[] time;
	private int[] streamID;
	/**
	 * Maps a slot index (the track's pool id) to the SoundPool sound id; a load that throws leaves
	 * no entry, so play skips that slot.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private float volume;
	private static Resources res;
	private boolean enabled = true;
	private Context context;
	private Manager manager;
	private String[] soundNames;

	public SoundPoolManager(Context context) {
		this.context = context;
		res = context.getResources();
		soundNames = this.soundNames;
		mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	}

	public void init(String[] names, int[] maxTime) {
		// Sized before the enabled check, so the stop and volume loops always have arrays to walk;
		// all countdowns start at zero.
		time = new int[names.length];
		streamID = new int[names.length];
		this.maxTime = maxTime;
		if (!enabled)
			return;
		// Releases any earlier pool and stops the earlier Manager thread before new ones are made.
		destroy();
		soundPool = new SoundPool(SOUNDS_MAX, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		if (names != null)
			for (int i = 0; i < streamID.length; i++) {
				try {
					AssetFileDescriptor descriptor = res.getAssets().openFd(
							MG_RM.delSlash(names[i]));
					soundPoolMap.put(i, soundPool.load(
									descriptor.getFileDescriptor(),
									descriptor.getStartOffset(),
									descriptor.getLength(), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Every slot starts with a 2000 ms countdown, so no effect plays for about two
				// seconds after init.
				time[i] = 2000;
			}
		manager = new Manager();
		manager.setRunning(true);
		manager.start();
	}

	public void destroy() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (soundPoolMap != null) {
			soundPoolMap.clear();
			soundPoolMap = null;
		}
		if(manager != null){
		    manager.setRunning(false);
		    manager = null;
		}
	}
	
	public void play(MG_SOUND_TRACK track, int looping) {
		if (soundPool != null) {
			int tmp = track.getPoolID();
			Integer soundID = soundPoolMap.get(tmp);
			if (soundID != null)
				if (time[tmp] == 0) {
					mgr = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
							/ (float) mgr
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// SoundPool takes extra repeats, so looping 1 plays once, and looping 0 gives
					// -1, which loops forever.
					streamID[tmp] = soundPool.play(soundID,
							volume, volume, 1, looping - 1, 1f);
					time[tmp] = maxTime[tmp];
				}
		}
	}
	
	public void setVolume(int current) {
		volume = current / 100f;
		if (volume > 1f)
			volume = 1f;
		if (volume < 0f)
			volume = 0f;
		updateVolume();
	}
	
	public void updateVolume(){
		for (int j = 0; j < streamID.length; j++) {
		    // Only slots whose countdown is still running are treated as having a live stream.
		    if (time[j] > 0) 
		    	soundPool.setVolume(streamID[j], volume, volume);
		}
	}

	public void stop(int j) {
		soundPool.stop(streamID[j]);
		time[j] = 0;
	}

	public void stop() {
		for (int j = 0; j < streamID.length; j++) {
			if (time[j] > 0) {
				soundPool.stop(streamID[j]);
				time[j] = 0;
			}
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Background ticker that owns no sounds; it only counts down the shared time array until
	 * setRunning(false).
	 */
	class Manager extends Thread {
        private boolean isRun;
        public void setRunning(boolean run){
               isRun = run;
        }
        @Override
        public void run(){
               while(isRun){
                       for(int i=0;i<time.length;i++){
                               if(time[i] > 0){
                                       // Steps of 100 match the 100 ms sleep; 2000 reaches zero
                                       // after about twenty ticks, and negatives are clamped to 0.
                                       time[i] -= 100;
                               }
                               if(time[i] < 0)
                                       time[i] = 0;
                       }
                       try{
                       sleep(100);
                       }catch(InterruptedException e){
                               
                       }
               }
               
        }
	}
}
