/*
 * Routes the engine's audio calls to two static players built by Init from MG_SYSTEM.context: a
 * SoundManager for music and a SoundPoolManager for short sounds. Init must run before any other
 * method here. PostLoad passes the loaded sounds to the pool, and the play, stop and volume
 * methods forward to the matching player.
 */
import android.content.Context;
import android.media.AudioManager;

public class MG_SOUND_DRIVER {
	
	public static SoundManager musicManager;
	public static SoundPoolManager soundManager;
	
	public static void Init() {
		SoundManager.SoundIsOn = true;
        musicManager = new SoundManager(MG_SYSTEM.context);
        soundManager = new SoundPoolManager(MG_SYSTEM.context);
	}
	
	/**
	 * Each sound's pool ID is set to its position i, which is also the index of its name and
	 * duration in the arrays given to soundManager.init.
	 */
	public static void PostLoad( MG_SOUND_TRACK[] Sounds, int SoundCount, MG_SOUND_TRACK[] Musics, int MusicCount) {
        String soundNames[] = new String[SoundCount];
        int soundLen[] = new int[SoundCount];
        for(int i = 0; i < SoundCount; i++) {
        	soundNames[i] = Sounds[i].getFileName();
        	soundLen[i] = Sounds[i].getDuration();
        	Sounds[i].setPoolID(i);
        }
        soundManager.init(soundNames, soundLen);
	}
	
    public static void PlaySound(MG_SOUND_TRACK track, int repeat) {
    	soundManager.play(track, repeat);
    }
    
    public static void StopSound() {
    	soundManager.stop();
    }
    
    public static void SetVolumeSound(int volume) {
    	soundManager.setVolume(volume);
    }
    
    public static void PlayMusic(MG_SOUND_TRACK track, int repeat) { 	
    	musicManager.play(track, repeat);
    }
    
    public static void StopMusic() {
    	musicManager.stop();
    }
        
    public static void SetVolumeMusic(int volume) {
    	musicManager.setVolume(volume);
    }

    public static void SetVolume(int volume)	{
        musicManager.setVolume(volume);
        soundManager.setVolume(volume);
    }

    public static int getSystemVolume() {
        AudioManager audioManager = (AudioManager) MG_SYSTEM.context.getSystemService(Context.AUDIO_SERVICE);
        // Scales the music stream's current level against its maximum to 0..100, truncating: 7 of
        // 15 gives 46.67, which becomes 46.
        int value = (int)((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/(float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100.0f);

        return value;
    }

    public static void PostPlay(){

	}
    
}
