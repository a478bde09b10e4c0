/*
 * Describes one audio asset: its file name with ".ogg" appended, its priority, repeat count, type,
 * pool ID and duration in milliseconds. The constructor opens the asset once through createPlayer
 * only to read its duration. It then releases that player and clears Track, so getTrack returns
 * null until setTrack or another createPlayer call. The pool ID starts at -1, and the sound driver
 * sets it in PostLoad.
 */
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class MG_SOUND_TRACK 
{
	    private MediaPlayer Track;
	    // Тип
	    private int Type;
	    // Приоритет проигрывания
	    private int Priority;
	    // Кол-во повторов
	    private int RepeatCount;
	    // путь к звуковому файлу
	    private String FileName;
        private int poolID;
		private int Duration;
	    
	    public MG_SOUND_TRACK(String FileName, int priority, int repeatCount) 
	    {
	        this.Priority = priority;
	        this.RepeatCount = repeatCount;
	        this.FileName = FileName + ".ogg";
	        this.poolID = -1;
	        // плеер создаётся только для получения длительности
	        Track = createPlayer();
	        if (Track != null) {
	            // Duration stays 0 when no player could be made.
	            Duration = Track.getDuration();
	            Track.release();
	        }
	        Track = null;
	    }

	    /**
	     * Opens FileName from the app assets, hands the descriptor's offset and length to a new
	     * MediaPlayer and prepares it synchronously. The result is also stored in Track. On
	     * IOException the stack trace is printed and the player made so far is returned; it is
	     * null when the asset could not be opened.
	     */
	    public MediaPlayer createPlayer() {
	        MediaPlayer audioPlayer = null;
	        try {
	            AssetFileDescriptor assetFileDescriptor = MG_SYSTEM.context.getResources().getAssets().openFd(MG_RM.delSlash(FileName));
	            audioPlayer = new MediaPlayer();
	            audioPlayer.reset();
	            audioPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
	                    assetFileDescriptor.getLength());
	            assetFileDescriptor.close();
	            audioPlayer.prepare();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        Track = audioPlayer;

	        if (Track == null) {
                MG_LOG.Print("MG_SOUND_TRACK: createPlayer: can't load sound track: ");
            }
            else {
                MG_LOG.Print("MG_SOUND_TRACK: loaded sound: " + FileName);
            }
	        
	        return Track;
	    }


	    
	    public int getPriority() {
	        return Priority;
	    }

	    public void setPriority(int priority) {
	        this.Priority = priority;
	    }

	    public int getRepeatCount() {
	        return RepeatCount;
	    }

	    public void setRepeatCount(int repeatCount) {
	        this.RepeatCount = repeatCount;
	    }

	    public MediaPlayer getTrack()
	    {
	        return Track;
	    }

	    public void setTrack(MediaPlayer Track) {
	        this.Track = Track;
	    }

	    public int getType() {
	        return Type;
	    }

	    public void setType(int type) {
	        Type = type;
	    }

        public void setPoolID(int poolID) {
            this.poolID = poolID;
        }

        public int getPoolID() {
            return poolID;
        }

        public void setFileName(String FileName) {
            this.FileName = FileName;
        }

        public String getFileName() {
            return FileName;
        }

	    public void PrepareSound()
	    {

	    }
	    
	    public void setDuration(int dur)    {this.Duration = dur;}
		public int getDuration()            {return Duration;}
	   
	    
}
