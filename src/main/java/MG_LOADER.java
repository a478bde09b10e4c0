/*
 * Drives a staged game-data load that advances one step per drawn frame, behind a sequence of
 * centred logo images shown with an optional fade effect. Draw calls Loding every frame, which
 * moves the StateLoad machine forward by at most one element, and calls ShowLogo, which starts
 * LoadStartData when the first logo finishes its first phase. The start-data file's header sizes
 * the engine's render, UI, script and level arrays. Its body is then read item by item through the
 * shared buffer db, so stages must run in exactly the order the file was written. Sound, font and
 * value stages each swap db for their own file, and when all are read the logos are released and
 * the engine started.
 */
import com.jalrorel.sdk.android.AppCtrl;

public class MG_LOADER extends MG_WINDOW
{
    /**
     * Result of Init; stays false if building the logos threw.
     */
    boolean                                Workable;
    /**
     * Set by LoadDataComplite once every stage has run; Draw then unloads the logo textures and
     * starts the engine.
     */
    boolean                                LoadStartDataComplite;
    boolean                                LoadDataComplite;
    // число спрайтов
    int                                    SpriteCount;
    // максимальный ID спрайта
    int                                    MaxSpriteID;
    // число изображенний
    int                                    TextureCount;
    // число AtlasCound
    int                                    AtlasCount;
    // максимальный ID изображения
    int                                    MaxAtlasID;
    // число моделей
    int                                    MeshCount;
    // число шрифтов
    int                                    FontCount;
    // максимальный ID шрифта
    int                                    MaxFontID;
    // число окон
    int                                    MenuCount;
    // максимальный ID структуры описывающей меню
    int                                    MaxWindowID;
    // число скриптов
    int                                    ScriptCount;
    // число элементов для загрузки
    int                                    ElementCount;
    // текущий загруженный элемент
    int                                    CurElement;
    // максимальный ID структуры описывающей скрипт
    int                                    MaxScriptID;

    /**
     * Header values of the sound file, filled by LoadSound and reset to zero by LoadData.
     */
    int                                    SoundCound;
    int                                    MaxSoundID;
    int                                    MusicCount;
    int                                    MaxMusicID;

    /**
     * Flag bytes from the start-data header; a nonzero ValueInData or SoundInData makes Loding run
     * the value or sound stage.
     */
    int                                    TextInData;
    int                                    ValueInData;
    int                                    SoundInData;

    /**
     * Parallel per-logo arrays indexed 0..LogoCount-1, built by InitLogo; LogoX and LogoY hold the
     * top-left corner that centres each image.
     */
    MG_TEXTURE[]                           LogoTexture;
    MG_SPRITE[]                            LogoSprite;
    int[]                                  LogoX, LogoY;

    int                                    LogoCount;
    /**
     * LogoNow is the logo being shown; LogoState is 0 in its first fade phase and 1 in its second.
     */
    int                                    LogoNow;
    int                                    LogoState;
    /**
     * Optional effect that times each logo phase; null means every phase ends on the first frame
     * it is shown.
     */
    MG_EFFECT                              LogoFade;

    /**
     * StateLoad codes used as switch labels in Loding; STATE_LOAD_NONE (0) means no stage is
     * active, so Loding does nothing.
     */
    public static final int                STATE_LOAD_NONE          = 0;
    public static final int                STATE_LOAD_TEXTURE       = STATE_LOAD_NONE + 10;
    public static final int                STATE_LOAD_ATLAS         = STATE_LOAD_NONE + 11;
    public static final int                STATE_LOAD_SPRITE        = STATE_LOAD_NONE + 12;
    public static final int                STATE_LOAD_MENU          = STATE_LOAD_NONE + 14;
    public static final int                STATE_LOAD_SCRIPT        = STATE_LOAD_NONE + 15;
    public static final int                STATE_LOAD_FONT          = STATE_LOAD_NONE + 16;
    public static final int                STATE_LOAD_SOUND         = STATE_LOAD_NONE + 18;
    public static final int                STATE_LOAD_TRACK         = STATE_LOAD_NONE + 19;
    public static final int                STATE_LOAD_VALUE         = STATE_LOAD_NONE + 20;
    public static final int                STATE_LOAD_COMLETE       = STATE_LOAD_NONE + 21;

    /**
     * Indexes that CurElement is reset to on entering the atlas, sprite and window stages, instead
     * of zero.
     */
    int                                    StartAtlasCount;
    int                                    StartSpriteCount;
    int                                    StartWindowCount;
    /**
     * StateLoad is the current loading stage; StateLogo stays nonzero while logos are still being
     * shown.
     */
    int                                    StateLoad;
    int                                    StateLogo;

    /**
     * Raw bytes of the file being read; db wraps them and carries the read position from one frame
     * to the next. ElementLoaded counts items read, for the progress percentage.
     */
    byte[]                                 data;
    int                                    ElementLoaded;

    int                                    StartWindowID;     // начальное окно
    MG_DATA_BUFFER db;

    int                                    LodingLanguage;

    public MG_LOADER()
    {
        // The loader is itself a window, created under the loader ID from the config.
        super(MG_CONFIG.getLoderID());
        Workable = Init();
    }

    /**
     * Builds the logo arrays and leaves StateLoad at NONE, so nothing is read until ShowLogo calls
     * LoadStartData; any exception is logged and makes the loader unworkable.
     */
    private boolean Init()
    {
        try
        {
            LoadStartDataComplite=false;
            InitLogo();
            StateLoad = STATE_LOAD_NONE;
            return true;
        }
        catch (Exception ex)
        {
            MG_LOG.Print("MG_LOADER: Init: Error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Each frame advances loading by one step first, then either draws the current logo or, after
     * the logos and loading are both finished, frees the logo resources and starts the engine.
     * After the logos are done but before loading completes, this branch does nothing.
     */
    @Override
    public boolean Draw()
    {
        Loding();
        if(StateLogo!=MG_LOADER.STATE_LOAD_NONE)ShowLogo();
        else
        {
        	
        	if(LoadStartDataComplite)
        	{
	        	for(int i=0; i<LogoCount; i++)
	        	{
	        		// Each logo texture is unloaded before the arrays are dropped.
	        		MG_DRAW_DRIVER.UnloadTexture(LogoTexture[i]);
	        	}
	        	LogoTexture = null;
	        	LogoSprite = null;
	        	LogoX = null;
	        	LogoY = null;
	        	MG_ENGINE.Start();
        	}
        }
        return true;
    }

    /**
     * Each call handles at most one element of the current stage, then advances CurElement, and
     * moves to the next stage once CurElement reaches that stage's count. The order is texture,
     * atlas, sprite, menu, script, sound, font, value, complete, none. With TextureCount 3, calls
     * one to three load elements 0, 1 and 2, and after the third CurElement is 3, so the stage
     * becomes atlas. A stage whose count is 0 loads nothing but still switches on its single call.
     * ElementLoaded grows even when the element's loader returns false.
     */
    public boolean Loding()
    {
        try
        {
            switch (StateLoad)
            {
                case STATE_LOAD_TEXTURE:
                    if (CurElement < TextureCount)
                    {
                        LoadTexture();
                        ElementLoaded++;
                    }
                    CurElement++;
                    if (CurElement >= TextureCount)
                    {
                        MG_LOG.Print("Loading texture complete ", 2);
                        // Atlases share their count with textures, because LoadData sets both from
                        // one header value.
                        CurElement = StartAtlasCount;
                        StateLoad = STATE_LOAD_ATLAS;
                    }
                    break;

                case STATE_LOAD_ATLAS:
                    if (CurElement < AtlasCount)
                    {
                        LoadAtlas();
                        ElementLoaded++;
                    }
                    CurElement++;
                    if (CurElement >= AtlasCount)
                    {
                        MG_LOG.Print("Loading atlas complete ", 2);
                        CurElement = StartSpriteCount;
                        StateLoad = STATE_LOAD_SPRITE;
                    }
                    break;

                case STATE_LOAD_SPRITE:
                    if (CurElement < SpriteCount)
                    {
                        LoadSprite();
                        ElementLoaded++;
                    }
                    CurElement++;
                    if (CurElement >= SpriteCount)
                    {
                        MG_LOG.Print("Loading sprite complete ", 2);
                        StateLoad = STATE_LOAD_MENU;
                        CurElement = StartWindowCount;
                    }
                    break;

                case STATE_LOAD_MENU:
                    if (CurElement < MenuCount)
                    {
                        LoadMenu();
                        ElementLoaded++;
                    }
                    CurElement++;
                    if (CurElement >= MenuCount)
                    {
                        MG_LOG.Print("Loading UI complete", 2);
                        StateLoad = STATE_LOAD_SCRIPT;
                        // Scripts are numbered from zero.
                        CurElement = 0;
                    }
                    break;

                case STATE_LOAD_SCRIPT:
                    if (CurElement < ScriptCount)
                    {
                        LoadScript();
                        ElementLoaded++;
                    }
                    CurElement++;
                    if (CurElement >= ScriptCount)
                    {
                        MG_LOG.Print("Loading script complete", 2);
                        StateLoad = STATE_LOAD_SOUND;
                        // CurElement is left at 0 through the sound stage, which is what makes the
                        // first LoadFont call open the font file.
                        CurElement = 0;
                    }
                    break;

                // Fonts come after sounds in the order; LoadFont relies on CurElement being 0 on
                // its first call.
                case STATE_LOAD_FONT:
                    if (CurElement < FontCount)
                    {
                        LoadFont();
                        ElementLoaded++;
                    }
                    CurElement++;
                    if (CurElement >= FontCount)
                    {
                        MG_LOG.Print("Loading font complete", 2);
                        // CurElement is not reset here because the value stage does not use it.
                        StateLoad = STATE_LOAD_VALUE;
                    }
                    break;

                case STATE_LOAD_SOUND:
                    // The whole sound file is read in this single call and is not counted in
                    // ElementLoaded or ElementCount.
                    if(SoundInData!=0)
                    {
                        LoadSound();
                        MG_LOG.Print("Loading sound complete", 2);
                    }
                    // The font stage follows whether or not sound was loaded.
                    StateLoad = STATE_LOAD_FONT;
                break;

                case STATE_LOAD_VALUE:
                    if(ValueInData!=0)
                    {
                        LoadValue();
                        MG_LOG.Print("Loading value complete", 2);
                    }
                    StateLoad = STATE_LOAD_COMLETE;
                break;

                case STATE_LOAD_COMLETE:
                {
                    // Remains in the complete state only for this one call, since LoadDataComplite
                    // sets StateLoad to NONE.
                    LoadDataComplite();
                }
                break;
            }
            return true;
        }
        catch (Exception ex)
        {
            MG_LOG.Print("MG_LOADER: Loding: Error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Runs once all windows are registered, so menus and levels can be prepared from them. It then
     * stops the state machine, drops the raw bytes, posts a one-element message to the engine, and
     * raises the flag that Draw checks.
     */
    private void LoadDataComplite()
    {
        MG_ENGINE.UI.PrepareMenu();

        MG_ENGINE.Levels.PrepareLevels();

        StateLoad = STATE_LOAD_NONE;
        data = null;

        MG_ENGINE.AddMessage(new int[] {4});

        LoadStartDataComplite=true;
    }

    /**
     * Loads logo images named by the config path plus the index plus ".png", so index 0 and 1 give
     * "<path>0.png" and "<path>1.png". Each image is centred by integer halving: on an 800-wide
     * screen a 200-wide logo gets X = 400 - 100 = 300. The fade starts in action -1, which
     * ShowLogo treats as a logo's first phase.
     */
    private boolean InitLogo()
    {
        MG_LOG.Print("init logo ", 3);
        int length= MG_CONFIG.getLogoCount();
        LogoCount=length;
        LogoTexture=new MG_TEXTURE[length];
        LogoSprite=new MG_SPRITE[length];
        LogoX=new int[length];
        LogoY=new int[length];
        for(int i=0; i<LogoCount; ++i)
        {
        	String logopath= MG_CONFIG.getPathToLogo()+i+".png";
        	LogoTexture[i]=new MG_TEXTURE();
	        LogoTexture[i].LoadTexture(logopath);
	        LogoX[i]=MG_ENGINE.WidthScreen/2-LogoTexture[i].getRealWidth()/2;
	        LogoY[i]=MG_ENGINE.HeightScreen/2-LogoTexture[i].getRealHeight()/2;
	        LogoSprite[i]=new MG_SPRITE(LogoTexture[i]);
        }
        // Any nonzero StateLogo keeps Draw in the logo branch.
        StateLogo=1;
        LogoNow=0;
        LogoState=0;
        LogoFade = MG_CONFIG.getLogoEffect();
        if(LogoFade!=null) LogoFade.SetAction(-1);
        return true;
    }

    /**
     * Draws the current logo every frame. Unless the app control reports getNeedWhile, it also
     * animates the fade and, once that completes or there is no fade, steps a two-phase cycle:
     * phase 0 goes to phase 1 with action 0, and phase 1 goes to the next logo's phase 0 with
     * action -1, or ends logo display after the last logo. With LogoCount 2: logo 0 phase 0 ends
     * and loading starts, then logo 0 phase 1, logo 1 phase 0, logo 1 phase 1, then StateLogo is
     * NONE. With no logos, display ends and loading starts on the first call.
     */
    private boolean ShowLogo()
    {
        if(LogoCount!=0)
        {
	        MG_DRAW_DRIVER.RenderVertex(LogoSprite[LogoNow].Vertex, 0, 1, LogoX[LogoNow], LogoY[LogoNow]);
	        // While getNeedWhile is true the logo stays drawn but neither the fade nor the cycle
	        // advances.
	        if(!AppCtrl.appcontrol.getNeedWhile())
	        {
		        if(LogoFade!=null)
		        {
		        	LogoFade.Animate();
		        	LogoFade.Draw();
		        }
		        if(LogoFade==null || LogoFade.isEffectComplete())
		        {
		        	if(LogoState==0)
		        	{
		        		// Loading is started only once, at the end of the first logo's first
		        		// phase, so Loding runs while the remaining logo phases are shown.
		        		if(LogoNow==0) LoadStartData();
		        		LogoState=1;
		        		if(LogoFade!=null) LogoFade.SetAction(0);
		        	}
		        	else
		        	{
		        		if (LogoNow + 1 >= LogoCount)
		        		{
		        			StateLogo = STATE_LOAD_NONE;
		        		}
		        		else
		        		{
		        			if(LogoFade!=null) LogoFade.SetAction(-1);
		        			LogoState=0;
		        			LogoNow++;
		        		}
		        	}
		        }
	        }
        }
        else
        {
        	StateLogo = STATE_LOAD_NONE;
        	LoadStartData();
        }
        return true;
    }
    
    /**
     * Loads the start-data file whose path comes from the config.
     */
    private void LoadStartData()
    {
    	LoadData(MG_CONFIG.getPathToStartData());
    }

    /**
     * Reads the file named FName with MG_ENGINE.Stage appended, parses only its header, sizes the
     * engine arrays and enters the texture stage; the body is read later by Loding from the same
     * db. The header is eleven shorts (sprite count, max sprite ID, mesh count, font count, max
     * font ID, texture/atlas count, max atlas ID, menu count, max window ID, script count, max
     * script ID), then three flag bytes, then a language short. No exception is caught here; they
     * reach the caller.
     */
    public boolean LoadData(String FName)
    {
        MG_LOG.Print("Loading data: " + FName + MG_ENGINE.Stage, 2);

        MG_RM brm = new MG_RM();

        data = brm.getData(FName + MG_ENGINE.Stage);
        db = new MG_DATA_BUFFER(data);

        {
            SpriteCount = db.readShort(); // спрайты
            MaxSpriteID = db.readShort();
            MeshCount = db.readShort();
            FontCount = db.readShort();
            MaxFontID = db.readShort();
            // One header value sets both the texture and atlas counts.
            TextureCount = AtlasCount = db.readShort();  // текстуры
            MaxAtlasID = db.readShort();
            MenuCount = db.readShort();
            MaxWindowID = db.readShort();
            ScriptCount = db.readShort();
            MaxScriptID = db.readShort();

            TextInData = db.readByte();
            ValueInData = db.readByte();
            SoundInData = db.readByte();

            LodingLanguage = db.readShort();

            // Sound counters start at zero for each load; LoadSound fills them if the sound flag
            // is set.
            SoundCound=0;
            MusicCount=0;
            MaxSoundID=0;
            MaxMusicID=0;
        }

        // Denominator for GetLoadDataProcent; the shared texture/atlas value is summed twice. With
        // 10 sprites, 0 meshes, 2 fonts, 3 textures, 4 menus and 5 scripts, the total is
        // 10+0+2+3+3+4+5 = 27.
        ElementCount = SpriteCount + MeshCount + FontCount + AtlasCount + TextureCount + MenuCount + ScriptCount;

        // Arrays indexed by ID are sized max ID + 1 so the largest ID is a valid index, e.g.
        // MaxSpriteID 49 gives 50 slots. The sprite count adds the sprites Render already holds.
        MG_ENGINE.Render.InitArrayData(MaxSpriteID + 1, SpriteCount+MG_ENGINE.Render.getSpriteCount(), MeshCount, MaxFontID + 1, MaxAtlasID + 1);
        MG_ENGINE.UI.InitArrayData(MaxWindowID + 1);
        MG_ENGINE.Script.InitArrayData(MaxScriptID + 1);
        // UI and Levels are both sized by window ID, because LoadMenu puts each window into one or
        // the other by its type.
        MG_ENGINE.Levels.InitArrayData(MaxWindowID + 1);

        StateLoad = STATE_LOAD_TEXTURE;

        {
            // Progress counters restart for the new file.
            CurElement = 0;
            ElementLoaded = 0;
        }
        return true;
    }

    /**
     * A texture record is only its ID; Render loads the image by that ID. On failure the error is
     * logged and false is returned.
     */
    private boolean LoadTexture()
    {
        try
        {
            short id = db.readShort();
            MG_LOG.Print("Loading texture ID: " + id, 4);
            MG_ENGINE.Render.LoadTexture(id);
            return true;
        }
        catch (Exception ex)
        {
            MG_LOG.Print("MG_LOADER: LoadTexture: "+CurElement+" Error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * An atlas record is its ID, a rectangle count, then four shorts per rectangle, so it takes 2
     * + 4×Count shorts from db.
     */
    private boolean LoadAtlas()
    {
        try
        {
            short id = db.readShort();

            MG_LOG.Print("Loading atlas ID = " + id, 4);

            short Count = db.readShort();

            MG_ATLAS newAtlas = new MG_ATLAS(Count);

            for (int i = 0; i < Count; i++)
            {
                newAtlas.AddRect(db.readShort(), db.readShort(), db.readShort(), db.readShort());
            }

            MG_ENGINE.Render.SetAtlas(newAtlas, id);
            return true;
        }
        catch (Exception ex)
        {
            MG_LOG.Print("MG_LOADER: LoadAtlas: "+CurElement+" Error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * A sprite record is its ID, width, height, rectangle count and frame count as shorts, then an
     * atlas index from db.read(). Each rectangle follows as five shorts, then one byte per frame
     * giving the index of the rectangle that frame shows.
     */
    private boolean LoadSprite()
    {
        try
        {
            short id = 0;
            short CountRect = 0;
            short CountFrame = 0;
            MG_SPRITE SpriteTMP = null;
            id = db.readShort();
            MG_LOG.Print("Loading sprite: ID=  " + id, 4);

            short w = db.readShort();
            short h = db.readShort();

            CountRect = db.readShort();
            CountFrame = db.readShort();
            SpriteTMP = new MG_SPRITE(CountRect, CountFrame);
            SpriteTMP.setWidth(w);
            SpriteTMP.setHeight(h);
            SpriteTMP.setAtlasIndex(db.read());
            for (int rc = 0; rc < CountRect; rc++)
            {
                SpriteTMP.AddRect(db.readShort(), db.readShort(), db.readShort(), db.readShort(), db.readShort());
            }
            for (int fr = 0; fr < CountFrame; fr++)
            {
                SpriteTMP.AddFrameData(db.readByte()); // id rect
            }
            MG_ENGINE.Render.SetSprite(SpriteTMP, id);
            return true;
        }
        catch (Exception ex)
        {
        	CurElement++;
            MG_LOG.Print("MG_LOADER: LoadSprite: "+CurElement+" Error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Reads one window record into the window returned by MG_WINDOW.GetWindow(WindowID): ID, type,
     * object count, width, height, max control ID, script int array, then the window's child list.
     * After that come object slots up to MaxId, each starting with a type short. The window is
     * registered with UI when its type is nonzero, and with Levels when it is zero.
     */
    private boolean LoadMenu()
    {
        try
        {
            short WindowID = db.readShort();
            MG_LOG.Print("Loading UI menu WinID="+WindowID+" WinCount: "+CurElement, 4);
            
            short WindowType=db.readShort();
            short ObjectCount = db.readShort();

            MG_WINDOW CurWin = MG_WINDOW.GetWindow(WindowID);
            CurWin.ObjectsCount = ObjectCount;
            
            short w = db.readShort();
            short h = db.readShort();
            short MaxId = db.readShort(); // max id control
            CurWin.setScriptID(db.readIntArray()); // скрипты

            // The window always takes the screen size; the w and h read above only keep the buffer
            // position and go to the log.
            CurWin.setWidth(MG_ENGINE.WidthScreen);
            CurWin.setHeight(MG_ENGINE.HeightScreen);
            
            // Window-level list of child indexes, stored on the window's container.
            short ChildLength=db.readShort();
            short[] childrens=new short[ChildLength];
            for(int i=0; i<ChildLength; i++)
            {
            	childrens[i]=db.readShort();
            	CurWin.Container.setChildrens(childrens);
            }

            MG_LOG.Print("menu Width: " + w + " Height: " + h + " ObjectCount: " + ObjectCount, 3);

            MG_OBJECT2D ObjTmp = null;
            // With ObjectCount 0 no slots are read and Objects keeps whatever it held.
            if (ObjectCount > 0)
            {
                CurWin.Objects = new MG_OBJECT2D[MaxId];
                int cnt = 0;
                // cnt counts the objects actually read; empty slots (type -1) are skipped
                for (int indexWin = 0; cnt < ObjectCount && indexWin < MaxId; indexWin++) // load data about object
                {
                    ObjTmp = null;
                    short type = db.readShort();
                    if(type!=-1) 
                    {
                    	cnt++;
                        // Common object header: position, visibility byte, size, four margins and
                        // an alignment byte, read before the type-specific fields.
                        short x = db.readShort();
                        short y = db.readShort();
                        boolean Visible = false;
                        if (db.readByte()!=0) Visible = true;
                        short width = db.readShort();
                        short height = db.readShort();
                        short margin_left = db.readShort();
                        short margin_tnp = db.readShort();
                        short margin_right = db.readShort();
                        short margin_bottom = db.readShort();
                        byte aling = db.readByte();
    
                        // Type codes: 0 container, 1 animation, 2 button, 3 text, 4 progress bar,
                        // 5 scroll bar. Any other type reads no extra fields and leaves ObjTmp
                        // null.
                        switch (type)
                        {
                        case 1:
                        {
                            short id = db.readShort();
                            MG_SPRITE sprite = MG_ENGINE.Render.GetSprite(id);
                            ObjTmp = new MG_ANIMATION(CurWin, x, y, width, height, margin_left, margin_tnp, margin_right, margin_bottom, aling, Visible, sprite);
                        }
                        break;
    
                        case 0:
                        {
                            ObjTmp = new MG_CONTAINER(CurWin, x, y, width, height, margin_left, margin_tnp, margin_right, margin_bottom, aling, Visible, null);
                            short ChildrensLength=db.readShort();
                            short[] Childrens=new short[ChildrensLength];
                            for(int i=0; i<ChildrensLength; i++)
                            {
                            	Childrens[i]=db.readShort();
                            }
                            ((MG_CONTAINER) ObjTmp).setChildrens(Childrens);
                        }
                        break;
    
                        case 2:
                        {
                            short id = db.readShort();
                            MG_SPRITE sprite = MG_ENGINE.Render.GetSprite(id);
                            ObjTmp = new MG_BUTTON(CurWin, x, y, width, height, margin_left, margin_tnp, margin_right, margin_bottom, aling, Visible, sprite);
                            // The two frame shorts come before the button data. Java evaluates the
                            // AddButtonData arguments left to right, so db yields an array, a
                            // byte, a short array and a byte, in that order.
                            short sprite_frame_pressed = (short) db.readShort();
                            short sprite_frame_unpressed = (short) db.readShort();
                            ((MG_BUTTON) ObjTmp).AddButtonData(db.readArray(), db.readByte(), db.readShortArray(), db.readByte(), sprite_frame_pressed, sprite_frame_unpressed);
    
                            // Button text layout: position, four margins, alignment, font size,
                            // max length, font ID and language ID, all shorts.
                            short text_x = (short) db.readShort();
                            short text_y = (short) db.readShort();
    
                            short text_margin_left = (short) db.readShort();
                            short text_margin_top = (short) db.readShort();
                            short text_margin_right = (short) db.readShort();
                            short text_margin_bootm = (short) db.readShort();
    
                            short text_align = (short) db.readShort();
                            short font_size = (short) db.readShort();
                            short MaxLength = (short) db.readShort();
                            short ID_FONT = (short) db.readShort();
                            short id_lang = (short) db.readShort();
    
                            ((MG_BUTTON) ObjTmp).AddButtonTextData(text_x, text_y, text_margin_left, text_margin_top, text_margin_right, text_margin_bootm, text_align, font_size, MaxLength, ID_FONT, id_lang);
                        }
                        break;
    
                        case 3:
                        {
                            ObjTmp = new MG_TEXT(CurWin, x, y, width, height, margin_left, margin_tnp, margin_right, margin_bottom, aling, Visible);
                            
                        }
                        break;
    
    
                        case 4:
                        {
                            short id = db.readShort();
                            MG_SPRITE sprite = MG_ENGINE.Render.GetSprite(id);
                            ObjTmp = new MG_PROGRESSBAR(CurWin, x, y, width, height, margin_left, margin_tnp, margin_right, margin_bottom, aling, Visible, sprite);
    
                            ((MG_PROGRESSBAR) ObjTmp).AddProgressBarData(db.readArray(), db.readByte(), db.readShort(), db.readShort());
                        }
                        break;
                        
                        // A scroll bar record holds an optional progress bar and an optional
                        // button, each preceded by a flag byte; when present they are built with
                        // the scroll bar's own geometry and passed into it.
                        case 5:
                        {
                        	MG_PROGRESSBAR TmpPB=null;
                        	if(db.readByte()!=0)
                        	{
                                short id = db.readShort();
                                MG_SPRITE sprite = MG_ENGINE.Render.GetSprite(id);
                                TmpPB = new MG_PROGRESSBAR(CurWin, x, y, width, height, margin_left, margin_tnp, margin_right, margin_bottom, aling, Visible, sprite);

                                TmpPB.AddProgressBarData(db.readArray(), db.readByte(), db.readShort(), db.readShort());
                        	}
                        	
                        	MG_BUTTON TmpB=null;
                        	if(db.readByte()!=0)
                        	{
                                short id = db.readShort();
                                MG_SPRITE sprite = MG_ENGINE.Render.GetSprite(id);
                                TmpB = new MG_BUTTON(CurWin, x, y, width, height, margin_left, margin_tnp, margin_right, margin_bottom, aling, Visible, sprite);
                                
                                ObjTmp = TmpB;
                                short sprite_frame_pressed = (short) db.readShort();
                                short sprite_frame_unpressed = (short) db.readShort();
                                ((MG_BUTTON) ObjTmp).AddButtonData(db.readArray(), db.readByte(), db.readShortArray(), db.readByte(), sprite_frame_pressed, sprite_frame_unpressed);

                                short text_x = (short) db.readShort();
                                short text_y = (short) db.readShort();

                                short text_margin_left = (short) db.readShort();
                                short text_margin_top = (short) db.readShort();
                                short text_margin_right = (short) db.readShort();
                                short text_margin_bootm = (short) db.readShort();

                                short text_align = (short) db.readShort();
                                short font_size = (short) db.readShort();
                                short MaxLength = (short) db.readShort();
                                short ID_FONT = (short) db.readShort();
                                short id_lang = (short) db.readShort();

                                ((MG_BUTTON) ObjTmp).AddButtonTextData(text_x, text_y, text_margin_left, text_margin_top, text_margin_right, text_margin_bootm, text_align, font_size, MaxLength, ID_FONT, id_lang);
                        	}
                            
                            // ObjTmp ends up as the scroll bar, whether or not a button was
                            // assigned above; its data is one byte then five shorts, read left to
                            // right.
                            ObjTmp = new MG_SCROLLBAR(CurWin, x, y, width, height, margin_left, margin_tnp, margin_right, margin_bottom, aling, Visible);
                            ((MG_SCROLLBAR)ObjTmp).AddScrollBarData(db.readByte(), db.readShort(), db.readShort(), db.readShort(), db.readShort(), db.readShort(), TmpPB, TmpB);
                        }
                        break;
                    }
    
                    // The parameter array is read for every non-empty slot, including unknown
                    // types, so the next slot starts at the right place in db.
                    int[] Arrtmp = null;
                    Arrtmp = db.readIntArray();
                    if (ObjTmp != null)
                    {
                        ObjTmp.setParametrs(Arrtmp);
                    }
                    
                    MG_LOG.Print("AddElement: "+indexWin, 9);
                    CurWin.Objects[indexWin] = ObjTmp;
                    }
                }
            }
            
            if(WindowType!=0)
            {
            	MG_ENGINE.UI.AddWindow(WindowID, CurWin);
            }
            else
            {
            	MG_ENGINE.Levels.AddWindow(WindowID, CurWin);
            }
            return true;
        }
        catch (Exception ex)
        {
            MG_LOG.Print("MG_LOADER: LoadMenu: "+CurElement+" Error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Replaces db with the value file (config path plus Stage), which holds a short count followed
     * by that many ints, stored as MG_ENGINE.Value. A count of 0 gives an empty array; a negative
     * count throws NegativeArraySizeException, which is logged and returns false.
     */
    public boolean LoadValue()
    {
        try
        {
        	
        	data=null;
            db=null;
            
            MG_RM brm = new MG_RM();
            data = brm.getData(MG_CONFIG.getPathToValue() + MG_ENGINE.Stage);
            db=new MG_DATA_BUFFER(data);
            int[] values;
            short len = db.readShort();
            values = new int[len];
            for (int i = 0; i < len; i++)
            {
                values[i] = db.readInt();
            }
            MG_ENGINE.Value=values;
        }
        catch (Exception ex)
        {
            MG_LOG.Print("MG_LOADER: LoadValue: Error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The first call, with CurElement 0, swaps db to the font file, and later calls continue
     * reading from it. Each font record has an ID, five metric shorts and a character count, then
     * for each character shift, width, height, y and x. prepare runs after all characters are
     * added, and the font is then registered by ID.
     */
    private boolean LoadFont()
    {
        try
        {
        	if(CurElement==0)
            {
                data=null;
                db=null;
                MG_RM brm = new MG_RM();
                data = brm.getData(MG_CONFIG.getPathToFont() + MG_ENGINE.Stage);
                db=new MG_DATA_BUFFER(data);
            }

            MG_FONT Font;
            short FontID;
            short Height, Ascent, Descent, Leading, Space ; // данные шрифта
            int i;

            FontID = db.readShort(); // ID шрифта
            MG_LOG.Print("Loading font ID="+FontID+" Count: "+CurElement, 4);

            Height = db.readShort(); // высота шрифта
            Ascent = db.readShort();
            Descent = db.readShort();
            Leading = db.readShort();
            Space = db.readShort();
            short CountChar;
            CountChar = db.readShort(); // кол-во букв шрифта

            Font = new MG_FONT(CountChar);
            Font.AddFontData(Height, Ascent, Descent, Leading, Space);

            for (i = 0; i < CountChar; i++)
            {
                short Shift, x, y, width, height;

                Shift = db.readShort();
                width = db.readShort();
                height= db.readShort();
                y= db.readShort();

                // x is read last in the record though it is passed first to AddFontChar.
                x = db.readShort();
                Font.AddFontChar(x, y, width, height, Shift);
            }
            
            Font.prepare();
            MG_ENGINE.Render.SetFont(Font, FontID);
            return true;
        }
        catch (Exception ex)
        {
            MG_LOG.Print("MG_LOADER: LoadFont: "+CurElement+" Error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * A script record is its ID and instruction count, then for each instruction an opcode short,
     * a parameter-count short and that many ints. An instruction with 2 parameters reads 2 shorts
     * and 2 ints.
     */
    private boolean LoadScript()
    {
        try
        {
            short ID = db.readShort();
            MG_LOG.Print("Loading script ID="+ID+" Count: "+CurElement, 4);
            short CountInstruction = db.readShort();
            short Instruction;
            MG_SCRIPT NewScript = new MG_SCRIPT(ID);
            NewScript.InitArrayData(CountInstruction);
            for (int i = 0; i < CountInstruction; i++)
            {
                Instruction = db.readShort();
                short cntPar = db.readShort();
                int Arr[];
                Arr = new int[cntPar];
                for (int j = 0; j < cntPar; j++)
                {
                    Arr[j] = db.readInt();
                }
                NewScript.AddInstruction(Instruction, cntPar, Arr);
            }
            MG_ENGINE.Script.AddScript(ID, NewScript);
            return true;
        }
        catch (Exception ex)
        {
            MG_LOG.Print("MG_LOADER: LoadScript: "+CurElement+" Error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Replaces db with the sound file. Unlike the other files, its path gets no Stage suffix. The
     * header holds four shorts: sound count, music count, max sound ID and max music ID. Each
     * sound and then each music entry is an int ID, a string path, a repeat short and a priority
     * short, and PostLoad runs once after all entries.
     */
    public boolean LoadSound()
    {
        try
        {
            MG_LOG.Print("Loading sounds ", 4);

            data=null;
            db=null;
            MG_RM brm = new MG_RM();
            data = brm.getData(MG_CONFIG.getPathToSound());
            db=new MG_DATA_BUFFER(data);
            
            SoundCound = db.readShort();
            MusicCount = db.readShort();
            
            MaxSoundID = db.readShort();
            MaxMusicID = db.readShort();
            
            MG_LOG.Print("SoundCound: "+SoundCound, 4);
            MG_LOG.Print("MusicCount: "+MusicCount, 4);
            
            // Sound arrays are sized here from the raw max IDs, without the +1 that LoadData
            // applies to the other ID arrays.
            MG_ENGINE.Sound.InitArrayData(MaxSoundID, SoundCound, MaxMusicID, MusicCount);
            
            for (int i = 0; i < SoundCound; i++)
            {
                int id;
                id = db.readInt();
                String path;
                path=db.readString();
                short repead;
                repead=db.readShort();
                short priority;
                priority=db.readShort();
                MG_LOG.Print("Loading sounds ID = "+id, 5);
                MG_ENGINE.Sound.LoadSound(id, path, repead, priority);
            }
            
            for (int i = 0; i < MusicCount; i++)
            {
                int id;
                id = db.readInt();
                String path;
                path=db.readString();
                short repead;
                repead=db.readShort();
                short priority;
                priority=db.readShort();
                MG_LOG.Print("Loading musics ID = "+id, 5);
                MG_ENGINE.Sound.LoadMusic(id, path, repead, priority);
            }
            MG_ENGINE.Sound.PostLoad();

            return true;
        }
        catch (Exception ex)
        {
            MG_LOG.Print("MG_LOADER: LoadSound: Error: " + ex.getMessage());
            return false;
        }
    }
    
    /**
     * Integer percentage of elements read, truncated: 13 of 27 gives 1300 / 27 = 48. It returns 0
     * while ElementCount is 0, which also avoids division by zero before any file is read.
     */
    public int GetLoadDataProcent()
    {
        int procent = 0;
        if (ElementCount == 0) return procent;
        procent = ElementLoaded * 100 / ElementCount;
        return procent;
    }

    public boolean isWorkable()
    {
        return Workable;
    }

    public void setWorkable(boolean workable)
    {
        Workable = workable;
    }

	public MG_EFFECT getLogoFade() {
		return LogoFade;
	}

	/**
	 * Replacing the effect changes how ShowLogo times each logo phase; null makes every phase end
	 * on its first frame.
	 */
	public void setLogoFade(MG_EFFECT logoFade) {
		LogoFade = logoFade;
	}
}
