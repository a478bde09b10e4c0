/**Класс MG_SOUND  реализует работу со звуковыми файлами приложения*/

public class MG_SOUND {
	
    // Массив загруженных звуков
	MG_SOUND_TRACK[] Sounds     = null;
	// Массив с 'хешированными' id для звуков чтобы быстро находить загруженный из массива Sounds
	int[]            HeshSoundID      = null;
	// размер массива Sounds
	int              SoundArraySize   = 0;
	// Кол-во загруженных звуков
	int              SoundCount       = 0;
	// размер массива HeshSoundID
	int              HeshSoundIDSize  = 0;
	
	// Массив загруженных музыкальных файлов
	MG_SOUND_TRACK[] Musics     = null;
	// Массив с "хешированными" id для музыкальных файлов чтобы быстро находить загруженный из массива Musics
	int[]            HeshMusicID      = null;
	// размер массива Musics
	int              MusicArraySize   = 0;
	// Кол-во загруженных музыкальных файлов
	int              MusicCount       = 0;
	// размер массива HeshMusicID
	int              HeshMusicIDSize  = 0;
	
	// Текущий уровень звука 
	int SoundVolume = 100;
	// Текущий уровень музыки
	int MusicVolume = 100;
	// Включен ли звук
    boolean SoundEnable;
    // Включена ли музыка
    boolean MusicEnable;

    boolean EnableSound = true;
    
    boolean EnableMusic = true;
    
    
    private int lastMusic = -1;
    private int lastRepeat = 0;
    
    
    
    public MG_SOUND()
    {
    	MG_SOUND_DRIVER.Init();
    }
	
	/**
	 * Sizes the four tables up front; each hash table gets one extra slot so the largest id itself
	 * is a valid index. Returns false only if an Expand call throws; those calls catch their own
	 * errors, so in practice this returns true.
	 */
	public boolean InitArrayData(int maxHeshArraySize, int maxDataArraySize,
								 int maxHeshMusicSize, int maxMusicDataSize) 
	{
        try {

            // Arrays only ever grow: a size no larger than the current one leaves the array and
            // its contents untouched.
            ExpandSoundArray(maxDataArraySize);
            ExpandHeshSoundArray(maxHeshArraySize + 1);
            ExpandMusicArray(maxMusicDataSize);
            ExpandHeshMusicArray(maxHeshMusicSize + 1);

        } catch (Exception e) {

            MG_LOG.Print("MG_SOUND: InitArrayData: Error: " + e.getMessage());
            return false;

        }

        return true;
	}
	
	public boolean ExpandSoundArray(int NewSize)
	{
		
        try {

            if (NewSize > SoundArraySize) {

                MG_SOUND_TRACK[] buffer = new MG_SOUND_TRACK[NewSize];
                if (Sounds != null)
                        System.arraycopy(Sounds, 0, buffer, 0, SoundArraySize);
                Sounds = buffer;
                SoundArraySize = NewSize;
            }

        } catch (Exception e) {

                MG_LOG.Print("MG_SOUND: ExpandSoundArray: Error: " + e.getMessage());
                return false;
        }
		
		return true;
	}
	
	public boolean ExpandHeshSoundArray(int NewSize)
	{
		
        try {

            // New hash slots are set to -1, which every lookup treats as "no track loaded for this
            // id".
            if (NewSize > HeshSoundIDSize) {

                int[] buffer = new int[NewSize];
                if (HeshSoundID != null)
                        System.arraycopy(HeshSoundID, 0, buffer, 0, HeshSoundIDSize);
                HeshSoundID = buffer;
                for (int i = HeshSoundIDSize; i < NewSize; i++)
                    HeshSoundID[i] = -1;
                HeshSoundIDSize = NewSize; 
            }

        } catch (Exception e) {
        	MG_LOG.Print("MG_SOUND: ExpandHeshSoundArray: Error: " + e.getMessage());
        	return false; 
        }
        return true;
		
	}
	
	public boolean ExpandMusicArray(int NewSize)
	{
        try {
            if (NewSize > MusicArraySize) {

                MG_SOUND_TRACK[] buffer = new MG_SOUND_TRACK[NewSize];
                if (Musics != null)
                    System.arraycopy(Musics, 0, buffer, 0, MusicArraySize);
                Musics = buffer;
                MusicArraySize = NewSize;
            }

        } catch (Exception e) {
        	MG_LOG.Print("MG_SOUND: ExpandMusicArray: Error: " + e.getMessage());
        	return false;
        }
		
		return true;
	}
	
	
	
	
	public boolean ExpandHeshMusicArray(int NewSize)
	{
        try {

            if (NewSize > HeshMusicIDSize) {

               int[] buffer = new int[NewSize];
               if (HeshMusicID != null)
                       System.arraycopy(HeshMusicID, 0, buffer, 0, HeshMusicIDSize);
               HeshMusicID = buffer;
               for (int i = HeshMusicIDSize; i < NewSize; i++)
                    HeshMusicID[i] = -1;
               HeshMusicIDSize = NewSize; 
            }

        } catch (Exception e) {

            MG_LOG.Print("MG_SOUND: ExpandHeshMusicArray: Error: " + e.getMessage());
            return false;
        }
		
		return true; 
	}
	
	public boolean PostLoad()
	{
		// Must run after all LoadSound calls: the driver numbers sounds by their current array
		// position, so a load or unload afterwards leaves pool ids out of step.
		MG_SOUND_DRIVER.PostLoad(Sounds, SoundCount, Musics, MusicCount);	
		
		return true; 		
	}
	
	
	/** Загрузка нового звука в память*/	
	/**
	* @param id - id звука
	* @param fileName - имя файла
	* @param priority - приоритет данного звука
	* @param repeatCount - кол-во повторов воспроизведения
	*/
	public boolean LoadSound(int id, String fileName, int priority, int repeatCount){
        
		try {
			
			int Size = SoundCount;

			// The hash table grows to exactly id + 1, so a large id allocates a table of that
			// size; a negative id throws and makes this return false.
			if (id >= HeshSoundIDSize) {
				ExpandHeshSoundArray(id + 1);
			}
			
			// The track array grows by one slot at a time when full, so loads past the initial
			// size copy the array on each load.
			if (Size >= SoundArraySize) {
				ExpandSoundArray(Size+1);
			}	

            // A repeated id overwrites its slot and points to the new track; the old track stays
            // in Sounds and still counts in SoundCount.
            HeshSoundID[id] = SoundCount;

			
			String TrackName = MG_CONFIG.getPathToSnd() + fileName;

			MG_SOUND_TRACK Track = new MG_SOUND_TRACK(TrackName, priority, repeatCount);
			Sounds[SoundCount] = Track;
			SoundCount++;
	           
		} catch (Exception e) {

			MG_LOG.Print("MG_SOUND: LoadSound: Error: " + e.getMessage());
			return false; 
		}
		
		return true; 
	}
	
	
	/** Выгрузка звука из памяти*/
	/**
	* @param id - id звука
	*/
	public boolean UnLoadSound(int id) {

		try {
			if ((id >= HeshSoundIDSize)) {
				return false; 
			}

			// HeshSoundID maps the external id to a position in Sounds; -1 means nothing is
			// loaded, which counts as success.
			int TrackID = HeshSoundID[id];
			if (TrackID == -1)
				return true;

			// Later tracks shift down by one, and the hash entries of other ids that point past
			// this slot move down with them.
			for (int i = TrackID; i < (SoundCount-1); i++) {
				Sounds[i] = Sounds[i+1];
			}
			for (int i = 0; i < HeshSoundIDSize; i++) {
				if (HeshSoundID[i] > TrackID)
					HeshSoundID[i]--;
			}

			Sounds[(SoundCount-1)] = null;
			
			HeshSoundID[id] = -1;
			SoundCount--;

		} catch (Exception e) {
			MG_LOG.Print("MG_SOUND: UnLoadSound: Error: " + e.getMessage());
			return false; 
		}

		return true; 
	}
	
	/** Загрузка музыкального файла*/
	/**
	* @param id - id музыкального файла
	* @param fileName - имя файла
	* @param priority - приоритет данного музыкального файла
	* @param repeatCount - кол-во повторов воспроизведения
	*/
	public boolean LoadMusic(int id, String fileName, int priority, int repeatCount) {

		try {

			// Same layout as LoadSound: HeshMusicID maps the id to a position in Musics, and a
			// repeated id leaves the old track in place.
			int Size = MusicCount;

            if (id >= HeshMusicIDSize) {
                ExpandHeshMusicArray(id + 1);
            }

			if (Size >= MusicArraySize) {
				ExpandMusicArray(Size+1);
			}	

            HeshMusicID[id] = MusicCount;

			
			String TrackName = MG_CONFIG.getPathToSnd() + fileName;			

			MG_SOUND_TRACK Track = new MG_SOUND_TRACK(TrackName, priority, repeatCount);
            Musics[MusicCount++] = Track;

		} catch (Exception e) {

			MG_LOG.Print("MG_SOUND: LoadMusics: Error: " + e.getMessage());
			return false; 
		}
		
			return true; 
	}
	
	
	/** Выгрузка музыки из памяти*/
	/**
	* @param id - id музыкального файла
	*/
	public boolean UnLoadMusic(int id) {
		try {

			if (id >= HeshMusicIDSize) {
				return false; 
			}

			int TrackID = HeshMusicID[id];
            if (TrackID == -1)
				return true;

			// As with sounds, shifting the later tracks also moves down the hash entries of other
			// ids that point past this slot.
			for (int i = TrackID; i < (MusicCount - 1); i++) {
				Musics[i] = Musics[i+1];
			}
			for (int i = 0; i < HeshMusicIDSize; i++) {
				if (HeshMusicID[i] > TrackID)
					HeshMusicID[i]--;
			}

			Musics[(MusicCount-1)] = null;
			
			HeshMusicID[id] = -1;

			MusicCount--;

		} catch (Exception e) {
			MG_LOG.Print("MG_SOUND: UnLoadMusic: Error: " + e.getMessage());
			return false; 
		}

		return true; 
	}

	public boolean PlaySound(int id) {

        if (id < 0 || id >= HeshSoundIDSize)
        	return false;

        int ID = HeshSoundID[id];
        if (ID == -1)
        	return false;

        // Uses the track's stored repeat count; the enable flag is checked only in the
        // two-argument overload.
        return PlaySound(id, Sounds[HeshSoundID[id]].getRepeatCount());
		
	}
	
	/** Воспроизвести звук*/
    /**
     * @param id - Id звука
     * @param Repeat - кол-во повторов воспроизведения
     */
	public boolean PlaySound(int id, int Repeat) {

		   try {
			   
	            if (!EnableSound || id < 0 || id >= HeshSoundIDSize)
	            	return false;

	            int ID = HeshSoundID[id];
	            if (ID == -1)
	            	return false;

	            // The driver takes the track object itself; the sound pool id comes from the track
	            // after PostLoad.
	            MG_SOUND_DRIVER.PlaySound(Sounds[HeshSoundID[id]], Repeat);
	            return true;
	            
	        } catch (Exception e) {

	            MG_LOG.Print("MG_SOUND: PlaySound: Error: " + e.getMessage());
	            return false;
	        }
	
	}
	
	public boolean PlayMusic(int id) {
		
        if (id < 0 || id >= HeshMusicIDSize)
        	return false;

        int ID = HeshMusicID[id];
        if (ID == -1)
        	return false;
		
		// The bounds and -1 checks run here too, because the array index must be valid before
		// getRepeatCount is read.
		return PlayMusic(id, Musics[HeshMusicID[id]].getRepeatCount());
	}
	
	/**
	 * Воспроизвести музыкальный файл
	 * @param musicId - id музыкального файла
	 * @param repeat - кол-во повторов воспроизведения
	 */
	public boolean PlayMusic(int musicId, int repeat) {
		
		
        try {
            if (!EnableMusic || musicId < 0 || musicId >= HeshMusicIDSize)
            	return false;

            int ID = HeshMusicID[musicId];
            if (ID == -1)
            	return false;

	            MG_SOUND_DRIVER.PlayMusic(Musics[HeshMusicID[musicId]], repeat);
	            // Recorded only after the driver call returns, so resumeApp replays the last music
	            // that started without error.
	            lastMusic = musicId;
	            lastRepeat = repeat;	            
	            return true;
        
        } catch (Exception e) {

            MG_LOG.Print("MG_SOUND: PlayMusic: Error: " + e.getMessage());
            return false;
        }
        
	}

	public boolean PostPlay(){
		
		MG_SOUND_DRIVER.PostPlay();
		
		return true; 
		
	}
	
	
	/**
	 * Replays with the track's default repeat count; lastRepeat is not used here.
	 */
	public void resumeApp()
	{

		if (lastMusic >= 0)
		{
			// Goes through the enable check, so nothing plays while music is off.
			PlayMusic(lastMusic);
		}
		
	}
	
	public boolean StopSound() {

		try {
			
			MG_SOUND_DRIVER.StopSound();
	       
		} catch (Exception e) {
			MG_LOG.Print("MG_SOUND: StopSound: Error: " + e.getMessage());
			return false; 
		}

		return true; 
	}
	
	public boolean StopMusic() {

		try {
			MG_SOUND_DRIVER.StopMusic();

		} catch (Exception e) {
			MG_LOG.Print("MG_SOUND: StopMusic: Error: " + e.getMessage());
			return false; 
		}

		return true; 
	}
	
	/**
	 * Установка уровня звука
	 * @param volume 0..100
	 */
	public boolean SetSoundVolume(int volume)	{
		
		    // The value goes to the driver unchecked; callers must keep it within 0..100.
		    SoundVolume = volume;
		    MG_SOUND_DRIVER.SetVolumeSound(volume);

			return true;
			
	}
	
	/**
	 * Установка уровня музыки
	 * @param volume 0..100
	 */
	public boolean SetMusicVolume(int volume)	{

		    MusicVolume = volume;
			MG_SOUND_DRIVER.SetVolumeMusic(volume);
			
			return true;
	}


    public boolean SetVolume(int volume)	{

	    MusicVolume = volume;
	    SoundVolume = volume;
        MG_SOUND_DRIVER.SetVolume(volume);

		return true;
    }

    public int getSystemVolume()    {
        return MG_SOUND_DRIVER.getSystemVolume();
    }

    public boolean isEnableSound() {
		return EnableSound;
	}

	public void setEnableSound(boolean enableSound) {
		this.EnableSound = enableSound;
		// Turning sound off also stops sounds that are playing; turning it back on restarts
		// nothing.
		if (!EnableSound) {
			StopSound();
		}
	}

	public boolean isEnableMusic() {
		return EnableMusic;
	}

	public void setEnableMusic(boolean enableMusic) {
		this.EnableMusic = enableMusic;
		// Turning music off stops it, but lastMusic is kept, so resumeApp can start it again
		// later.
		if (!EnableMusic) {
			StopMusic();
		}
	}

	public void SetLastMusic(int mp)
	{
		lastMusic = mp;
	}
	
}
