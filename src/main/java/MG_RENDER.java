public class MG_RENDER {
    /**
     * Length of HeshSprites. Only ExpandSpriteArray grows it, and GetEmptySprite scans exactly
     * this many entries.
     */
    protected int HeshSpriteArraySize; // N спрайтов
    int SpriteArraySize; // N спрайтов
    /**
     * Next free slot in Sprites. It is raised only by SetSprite(MG_SPRITE, int), and nothing in
     * this class lowers it.
     */
    int SpriteCount; // N спрайтов
    int FontArraySize;
    int FontCount;
    int AtlasArraySize;
    int AtlasCount;
    /**
     * After ExpandAtlasArray this equals AtlasArraySize plus MG_CONFIG.getMaxOffscrenBuffer(), so
     * texture ids can run past the atlas ids.
     */
    int TextureArraySize;
    int TextureCount;
    MG_FONT[] Font;
    MG_SPRITE[] Sprites;
    MG_TEXTURE[] Texture;
    MG_ATLAS[] Atlas;

    /**
     * Queued commands, MaxDrawTask rows of MaxDrawTaskLength ints each. Only rows below
     * CurDrawTask are live.
     */
    int[][]DrawTask;
    /**
     * Scratch row reused by every enqueue. Columns that the current call does not write keep
     * values from earlier calls, but replay reads only the columns its opcode uses.
     */
    int[]tmpDrawTask;
    /**
     * Count of queued rows, and also the index where AddTask writes next. PreRender and a
     * completed PerformDrawTask reset it to 0.
     */
    int CurDrawTask;
    /**
     * Per-row payload for the command: a vertex set, string or texture, or null for state
     * commands. The cast in PerformDrawTask must match the opcode.
     */
    Object[]DrawTaskObject;

    /* Для сохранения и хранения кадра*/
    MG_TEXTURE BackWindow;
    boolean Workable;
    /**
     * Last clip rectangle requested, as x, y, width, height. It starts as the full screen.
     */
    int[]ClipRect;

    /**
     * Opcodes stored in column 0 of a task row. The switch in PerformDrawTask dispatches on them.
     */
    public static final int DrawTypeVertex2D = 0;
    public static final int DrawTypeVertex2DEx = 1;
    public static final int DrawTypeTextTT = 2;
    public static final int DrawTypeRect = 3;
    public static final int DrawTypeText = 4;
    public static final int DrawTypeFormatText = 5;
    public static final int DrawTypeSetClip = 6;
    public static final int DrawTypeTexture = 7;
    public static final int DrawSetTransparent = 8;
    public static final int DrawTypeTextureEx = 9;
    public static final int DrawTypeVertex2DRotate = 10;
    public static final int DrawTypeVertex2DExRotate = 11;
    public static final int DrawSetBlendFunc = 12;
    public static final int DrawSetRGBA = 13;
    public static final int DrawTypeTextureExRotate = 14;
    public static final int DrawTypeVertex2DFlipH = 15;

    /**
     * Maps a sprite id to its slot in Sprites. An entry of -1 marks the id as free.
     */
    int[] HeshSprites;


    public MG_RENDER()
    {
        // Init catches its own exceptions, so construction never fails. Callers must check
        // isWorkable() instead.
        Workable = Init();
    }

    private boolean Init()
    {
        try
        {
            this.CurDrawTask = 0;
            // The scratch row is exactly one queue row long, so AddTask's copy of the whole array
            // always fits a row.
            tmpDrawTask = new int[MG_CONFIG.getMaxDrawTaskLength()];
            this.DrawTask = new int[MG_CONFIG.getMaxDrawTask()][MG_CONFIG.getMaxDrawTaskLength()];
            this.DrawTaskObject = new Object[MG_CONFIG.getMaxDrawTask()];

            // BackWindow
            int BackWindowWidth = Math.min(MG_ENGINE.MainView.getWidth(), MG_ENGINE.MainView.getRealWidth());
            int BackWindowHeight = Math.min(MG_ENGINE.MainView.getHeight(), MG_ENGINE.MainView.getRealHeight());
            // The back-window texture takes the smaller of the view's width and real width, and
            // likewise for height, so it never exceeds either size.
            this.BackWindow = new MG_TEXTURE(BackWindowWidth, BackWindowHeight); // Window
            ClipRect = new int[4];
            // Full-screen clip, so GetClip* return sensible values before the first SetClip.
            ClipRect[0] = 0; ClipRect[1] = 0; ClipRect[2] = MG_ENGINE.WidthScreen; ClipRect[3] = MG_ENGINE.HeightScreen;
            MG_DRAW_DRIVER.CreateBackBuffer();

            // Array
            HeshSpriteArraySize = 0;
            // Zero sizes with null arrays make the first Expand* call allocate fresh arrays
            // instead of copying. The Texture table stays null until ExpandAtlasArray runs.
            SpriteArraySize = 0;
            TextureArraySize = 0;
            FontArraySize = 0;
            AtlasArraySize = 0;
            Sprites = null;
            Font = null;
            Texture = null;
            Atlas = null;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_ENGINE: Init: Error: " + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean InitArrayData(int hesh_sprite, int sprite, int texture, int font, int atlas)
    {
        try
        {
            // Only the sprite, font and atlas tables are grown here. The texture table's size
            // comes from the atlas count inside ExpandAtlasArray.
            this.ExpandSpriteArray(hesh_sprite, sprite);
            this.ExpandFontArray(font);
            this.ExpandAtlasArray(atlas);
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_RENDER: InitArrayData: Error: "+e.getMessage());
            return false;
        }
        return true;
    }

    public boolean ExpandSpriteArray(int hesh_sprite, int sprite)
    {
        try
        {
            // Grow-only: a request no larger than the current size leaves both tables untouched
            // and still returns true.
            if(hesh_sprite > this.HeshSpriteArraySize)
            {
                int []TMP_Array; // Увеличение
                TMP_Array = new int[hesh_sprite];
                if(this.HeshSprites != null) System.arraycopy(HeshSprites, 0, TMP_Array, 0, HeshSpriteArraySize);
                this.HeshSprites = TMP_Array;
                // New ids are marked free. For example, growing from 4 to 8 copies ids 0-3 and
                // sets entries 4-7 to -1.
                for(int a=HeshSpriteArraySize; a<hesh_sprite; a++) HeshSprites[a] = -1;
                this.HeshSpriteArraySize = hesh_sprite;
            }
            // Sprites grows independently of HeshSprites, so the two tables can have different
            // lengths.
            if(sprite > this.SpriteArraySize)
            {
                MG_SPRITE []TMP_Array; // Увеличение
                TMP_Array = new MG_SPRITE[sprite];
                if(this.Sprites != null) System.arraycopy(Sprites, 0, TMP_Array, 0, SpriteArraySize);
                this.Sprites = TMP_Array;
                this.SpriteArraySize = sprite;
            }
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_RENDER: ExpandSpriteArray: Error: "+e.getMessage());
            return false;
        }
        return true;
    }

    public boolean ExpandFontArray(int font)
    {
        try
        {
            if(font > this.FontArraySize)
            {
                MG_FONT []TMP_Array; // Увеличение
                // Existing fonts keep their ids. The new tail stays null, so SetFont counts those
                // ids as new.
                TMP_Array = new MG_FONT[font];
                if(this.Font != null) System.arraycopy(Font, 0, TMP_Array, 0, FontArraySize);
                this.Font = TMP_Array;
                this.FontArraySize = font;
            }
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_RENDER: ExpandFontArray: Error: "+e.getMessage());
            return false;
        }
        return true;
    }

    public boolean ExpandAtlasArray(int atlas)
    {
        try
        {
            if(atlas > this.AtlasArraySize)
            {
                // Увеличение
                MG_TEXTURE []TMP_Array;
                // The texture table gets extra slots past the atlas ids. For example, 10 atlases
                // with 2 offscreen buffers give a Texture length of 12 and an Atlas length of 10.
                TMP_Array = new MG_TEXTURE[atlas + MG_CONFIG.getMaxOffscrenBuffer()];
                // The copy length assumes the old texture table was AtlasArraySize +
                // MaxOffscrenBuffer long, which holds when the same offscreen count was used at
                // each growth.
                if(Texture != null)System.arraycopy(Texture, 0, TMP_Array, 0, AtlasArraySize+MG_CONFIG.getMaxOffscrenBuffer());
                Texture = TMP_Array;
                this.TextureArraySize = atlas + MG_CONFIG.getMaxOffscrenBuffer();
                MG_ATLAS []TMP_Array2;
                TMP_Array2 = new MG_ATLAS[atlas];
                if(Atlas != null)System.arraycopy(Atlas, 0, TMP_Array2, 0, AtlasArraySize);
                Atlas = TMP_Array2;
                this.AtlasArraySize = atlas;
            }
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_RENDER: ExpandAtlasArray: Error: "+e.getMessage());
            return false;
        }
        return true;
    }

    // Added sprite to the render list by certain index
    public int SetSprite(MG_SPRITE Sprite, int index)
    {
        try
        {
            // Stores the sprite at the next free slot SpriteCount and points id index at that
            // slot. It returns the slot, not the id, or -1 when Sprites is full. An index outside
            // HeshSprites throws, which is caught and gives -1 after logging.
            int SpriteNumber;
            SpriteNumber = SpriteCount;
            if(SpriteNumber >= SpriteArraySize) { return -1; }
            this.HeshSprites[index] = SpriteNumber;
            this.Sprites[SpriteNumber] = Sprite;
            SpriteCount++;
            return SpriteNumber;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: SetSprite: Error: " + e.getMessage());
        }
        return -1;
    }

    // Added sprite to the render list
    public int SetSprite(MG_SPRITE Sprite)
    {
        try
        {
            int SpriteIndex;
            // Picks the lowest free id. If no id is free or the sprite slots are full, both tables
            // grow by the configured increment and the search runs again. For example, with 8 ids
            // all taken and an increment of 16, the tables grow to 24 and id 8 is returned. The
            // id, not the slot, is returned.
            SpriteIndex = GetEmptySprite();
            if(SpriteIndex == -1 || this.SpriteCount >= this.SpriteArraySize)
            {
                this.ExpandSpriteArray(HeshSpriteArraySize + MG_CONFIG.getIncrementSpriteCount(), SpriteArraySize + MG_CONFIG.getIncrementSpriteCount());
                SpriteIndex = GetEmptySprite();
            }
            if(SpriteIndex != -1) SetSprite(Sprite, SpriteIndex);
            return SpriteIndex;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: SetSprite: Error: " + e.getMessage());
        }
        return -1;
    }


    // Returns free space of hesh sprites massive. if hesh table entirely busy return -1
    public int GetEmptySprite()
    {
        // Linear scan that stops at the first -1 entry, so the lowest free id wins. An empty table
        // yields -1.
        int Sprite=-1;
        for(int a=0; HeshSpriteArraySize > a && Sprite == -1; a++)
        {
            if(this.HeshSprites[a] == -1) { Sprite = a; }
        }
        return Sprite;
    }

    public boolean SetFont(MG_FONT Font, int id)
    {
        boolean Result = true;
        try
        {
            // The count rises only when an empty slot is filled, so replacing a font keeps
            // FontCount unchanged. An id outside the table throws, is logged, and gives false.
            if(this.Font[id] == null) this.FontCount++;
            this.Font[id] = Font;
        }
        catch (Exception e)
        {
            Result = false;
            MG_LOG.Print("MG_RENDER: SetFont: Error: "+e.getMessage());
        }
        return Result;
    }

    public boolean SetAtlas(MG_ATLAS Atlas, int id)
    {
        boolean Result = true;
        try
        {
            // Same counting rule as SetFont: overwriting an existing atlas does not raise
            // AtlasCount.
            if(this.Atlas[id] == null) this.AtlasCount++;
            this.Atlas[id] = Atlas;
        }
        catch (Exception e)
        {
            Result = false;
            MG_LOG.Print("MG_RENDER: AddSprite: Error: "+e.getMessage());
        }
        return Result;
    }

    // Загружает текстуры с файла
    public boolean LoadTexture(int id)
    {
        boolean Result = true;
        try
        {
            // The file name is the image directory, then the id, a dot, the view's texture stage
            // for that id, and ".png". For example, id 3 at stage 1 gives "<dir>3.1.png".
            String path = MG_CONFIG.getPathToImg() + id + "." + MG_ENGINE.MainView.getTextureStage(id) + ".png";
            MG_LOG.Print("Load texture: " + path, 3);
            // TextureCount rises only for an empty slot. A loaded texture in this slot is replaced
            // by a new object without going through UnLoadTextures.
            if(Texture[id] == null) this.TextureCount++;
            Texture[id] = new MG_TEXTURE();
            Texture[id].LoadTexture(path);
        }
        catch(Exception e)
        {
            Result = false;
            MG_LOG.Print("MG_RENDER: LoadTexture: Error: "+e.getMessage());
        }
        return Result;
    }

    public boolean ReLoadTextures()
    {
        boolean Result = true;
        try
        {
            // Reloads every occupied slot in id order. The first exception ends the loop, so later
            // textures are not reloaded and false is returned.
            for(int a=0; a<this.TextureArraySize; a++)
            {
                if(Texture[a] != null) Texture[a].Reload();
            }

        }
        catch(Exception e)
        {
            Result = false;
            MG_LOG.Print("MG_RENDER: ReLoadTextures: Error: "+e.getMessage());
        }
        return Result;
    }

    public int GetTextureMaxID()
    {
        int TextureID = -1;
        // Keeps overwriting with each occupied index, so the result is the highest occupied id, or
        // -1 when all slots are empty.
        for(int a=0; a<this.TextureArraySize; a++)
            if(Texture[a] != null) TextureID = a;
        return TextureID;
    }

    // Выгружает текстуры
    public boolean UnLoadTextures(int id)
    {
        boolean Result = false;
        try
        {
            // The upper bound equals TextureArraySize, so ids reserved for offscreen buffers can
            // be unloaded too. Out-of-range ids just return false.
            if((id < (AtlasArraySize + MG_CONFIG.getMaxOffscrenBuffer())) && id >=0 )
            {
                if(Texture[id] != null)
                {
                    // The driver-side texture is released before the reference is dropped, and the
                    // count falls only when a texture was actually present. An empty slot returns
                    // false.
                    MG_DRAW_DRIVER.UnloadTexture(Texture[id]);
                    Texture[id] = null;
                    this.TextureCount--; // Уменьшаем колличество использованных текстур
                    Result = true;
                }
            }
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: UnLoadTextures: Error: "+e.getMessage());
        }
        return Result;
    }


    // Загружает текстуры в Память из кэша
    public boolean LoadNecessaryTexture(int id)
    {
        boolean Result = true;
        try
        {
            // Row id of getIMAGE_IN_MEMORY() lists, per texture index, whether the atlas needs it
            // (non-zero) or not (0). When textures are both loaded at boot and cached, this method
            // does nothing. When caching is on but boot loading is off, it only loads and never
            // unloads.
            if(!MG_CONFIG.isLoadAllTextureInBoot() || !MG_CONFIG.isCacheTexture())
            {
                // Выгружаем ненужные текстуры
                if(!MG_CONFIG.isCacheTexture())
                    for (int a = 0; a < TextureArraySize; a++)
                    {
                        // With caching off, textures the atlas does not need are released first,
                        // so memory is freed before the missing ones are loaded.
                        if(Texture[a] != null && MG_CONFIG.getIMAGE_IN_MEMORY()[id][a] == 0)
                        {
                            // UnLoadTextures releases the driver texture and updates
                            // TextureCount.
                            UnLoadTextures(a);
                        }
                    }

                // Загружаем текстуры
                for (int a = 0; a < TextureArraySize; a++)
                {
                    // Loads only textures that are needed and not already present, so a texture
                    // shared with the previous atlas is kept as is.
                    if(Texture[a] == null && MG_CONFIG.getIMAGE_IN_MEMORY()[id][a] != 0)
                    {
                        LoadTexture(a);
                    }
                }
            }
        }
        catch(Exception e)
        {
            Result = false;
            MG_LOG.Print("MG_ENGINE: LoadAtlas: Error: "+e.getMessage());
        }
        return Result;
    }


    // Узнаем колличество текстур для атласа
    public int GetNecessaryAtlasCount(int AtlasID)
    {
        // Counts the non-zero flags in row AtlasID. The row width is taken from row 0, so every
        // row must be at least that long.
        int TexturesCount = 0;
        int Len = MG_CONFIG.getIMAGE_IN_MEMORY()[0].length;
        for (int a=0; a<Len; a++)
        {
            if(!(MG_CONFIG.getIMAGE_IN_MEMORY()[AtlasID][a] == 0))
            {
                TexturesCount++;
            }
        }
        MG_LOG.Print("NecessaryAtlasCount =  " + TexturesCount, 3);
        return TexturesCount;
    }

    // Рисуем Vertex!
    public boolean DrawVertex(MG_VERTEX wvx, int Vertex_offset, int Vertex_count, int offx, int offy)
    {
        boolean Result = false;
        try
        {
            // Row layout: vertex offset, vertex count, then the x and y offsets. Nothing is drawn
            // until PerformDrawTask replays the row.
            tmpDrawTask[0] = MG_RENDER.DrawTypeVertex2D;
            tmpDrawTask[1] = Vertex_offset;
            tmpDrawTask[2] = Vertex_count;
            tmpDrawTask[3] = offx;
            tmpDrawTask[4] = offy;
            AddTask(tmpDrawTask, wvx);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawVertex: Error: " + e.getMessage());
        }
        return Result;
    }

    // Рисуем Vertex!
    public boolean DrawVertexFlipH(MG_VERTEX wvx, int Vertex_offset, int Vertex_count, int offx, int offy)
    {
        boolean Result = false;
        try
        {
            // Same columns as the plain vertex call, but the opcode routes replay to
            // RenderVertexFlip.
            tmpDrawTask[0] = MG_RENDER.DrawTypeVertex2DFlipH;
            tmpDrawTask[1] = Vertex_offset;
            tmpDrawTask[2] = Vertex_count;
            tmpDrawTask[3] = offx;
            tmpDrawTask[4] = offy;
            AddTask(tmpDrawTask, wvx);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawVertex: Error: " + e.getMessage());
        }
        return Result;
    }

    // Рисуем Vertex!
    public boolean DrawVertex(MG_VERTEX wvx, int Vertex_offset, int Vertex_count, int offx, int offy, int angle, int rotOffx, int rotOffy)
    {
        boolean Result = false;
        try
        {
            // Same as the plain vertex row, with angle and rotation offsets added in columns 5-7.
            tmpDrawTask[0] = MG_RENDER.DrawTypeVertex2DRotate;
            tmpDrawTask[1] = Vertex_offset;
            tmpDrawTask[2] = Vertex_count;
            tmpDrawTask[3] = offx;
            tmpDrawTask[4] = offy;
            tmpDrawTask[5] = angle;
            tmpDrawTask[6] = rotOffx;
            tmpDrawTask[7] = rotOffy;
            AddTask(tmpDrawTask, wvx);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawVertex: Error: " + e.getMessage());
        }
        return Result;
    }

    // Рисуем Vertex!
    public boolean DrawVertex(MG_VERTEX wvx, int Vertex_offset, int Vertex_count, int offx, int offy, int angle, int rotOffx, int rotOffy, int scaleX, int scaleY)
    {
        boolean Result = false;
        try
        {
            // The rotated layout plus scaleX and scaleY in columns 8-9. Replay passes all nine
            // values to the ten-argument RenderVertex.
            tmpDrawTask[0] = MG_RENDER.DrawTypeVertex2DExRotate;
            tmpDrawTask[1] = Vertex_offset;
            tmpDrawTask[2] = Vertex_count;
            tmpDrawTask[3] = offx;
            tmpDrawTask[4] = offy;
            tmpDrawTask[5] = angle;
            tmpDrawTask[6] = rotOffx;
            tmpDrawTask[7] = rotOffy;
            tmpDrawTask[8] = scaleX;
            tmpDrawTask[9] = scaleY;
            AddTask(tmpDrawTask, wvx);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawVertex: Error: " + e.getMessage());
        }
        return Result;
    }



    // Изменяем прямоугольник отсечения
    public boolean SetClip(int x, int y, int width, int height)
    {
        boolean Result = false;
        try
        {
            tmpDrawTask[0] = MG_RENDER.DrawTypeSetClip;
            tmpDrawTask[1] = x;
            tmpDrawTask[2] = y;
            tmpDrawTask[3] = width;
            tmpDrawTask[4] = height;
            // ClipRect changes immediately, so GetClip* report the new rectangle even before the
            // queued command reaches the driver.
            ClipRect[0] = x;
            ClipRect[1] = y;
            ClipRect[2] = width;
            ClipRect[3] = height;
            AddTask(tmpDrawTask, null);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: SetClip: Error: " + e.getMessage());
        }
        return Result;
    }

    // Setup transparency
    public boolean SetTransparent(int trans)
    {
        boolean Result = false;
        try
        {
            // State commands like this one take effect only at their place in the queue, so they
            // affect draws queued after them, not earlier ones.
            tmpDrawTask[0] = MG_RENDER.DrawSetTransparent;
            tmpDrawTask[1] = trans;
            AddTask(tmpDrawTask, null);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: SetTransparent: Error: " + e.getMessage());
        }
        return Result;
    }

    // Setup color
    public boolean SetRGBA(int r, int g, int b, int a)
    {
        boolean Result = false;
        try
        {
            // Columns hold red, green, blue, alpha in that order. No range check is done here.
            tmpDrawTask[0] = MG_RENDER.DrawSetRGBA;
            tmpDrawTask[1] = r;
            tmpDrawTask[2] = g;
            tmpDrawTask[3] = b;
            tmpDrawTask[4] = a;
            AddTask(tmpDrawTask, null);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: SetRGBA: Error: " + e.getMessage());
        }
        return Result;
    }

    public boolean SetRGBA(int color)
    {
        // Unpacks an ARGB int. Shift binds tighter than &, and the & 255 strips sign bits from the
        // alpha shift. For example, 0x80FF2010 gives r=255, g=32, b=16, a=128.
        return this.SetRGBA(color >> 16 & 255, color >> 8 & 255, color & 255, color >> 24 & 255);
    }

    // Setup blend function
    public boolean SetBlendFunc(int src, int dest)
    {
        boolean Result = false;
        try
        {
            // Source and destination factors are passed to the driver unchanged at replay.
            tmpDrawTask[0] = MG_RENDER.DrawSetBlendFunc;
            tmpDrawTask[1] = src;
            tmpDrawTask[2] = dest;
            AddTask(tmpDrawTask, null);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: SetTransparent: Error: " + e.getMessage());
        }
        return Result;
    }
    /* Отрисовка TT теста */
    public boolean DrawTextTT(String Dat, int x, int y, int Param)
    {
        boolean Result = false;
        try
        {
            // The string travels in the object slot, and x, y and Param go in columns 1-3.
            tmpDrawTask[0] = MG_RENDER.DrawTypeTextTT;
            tmpDrawTask[1] = x;
            tmpDrawTask[2] = y;
            tmpDrawTask[3] = Param;
            AddTask(tmpDrawTask, Dat);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawTextTT: Error: "+e.getMessage());
        }
        return Result;
    }

    public boolean DrawText(String Dat, int Font, int x, int y, int a, int r, int g, int b, int Param, int Param1)
    {
        boolean Result = false;
        try
        {
            // Column 1 is a font id into the Font table. A value of -1 makes replay skip the text
            // entirely.
            tmpDrawTask[0] = MG_RENDER.DrawTypeText;
            tmpDrawTask[1] = Font;
            tmpDrawTask[2] = x;
            tmpDrawTask[3] = y;
            tmpDrawTask[4] = a;
            tmpDrawTask[5] = r;
            tmpDrawTask[6] = g;
            tmpDrawTask[7] = b;
            tmpDrawTask[8] = Param;
            tmpDrawTask[9] = Param1;
            AddTask(tmpDrawTask, Dat);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawText: Error: "+e.getMessage());
        }
        return Result;
    }

    public boolean DrawFormatText(String Dat, int Font, int x, int y, int a, int r, int g, int b, int Param, int Param1)
    {
        boolean Result = false;
        try
        {
            // Same column layout as DrawText. At replay, the font id goes to the static
            // MG_FONT.RenderFormatText rather than through the Font table.
            tmpDrawTask[0] = MG_RENDER.DrawTypeFormatText;
            tmpDrawTask[1] = Font;
            tmpDrawTask[2] = x;
            tmpDrawTask[3] = y;
            tmpDrawTask[4] = a;
            tmpDrawTask[5] = r;
            tmpDrawTask[6] = g;
            tmpDrawTask[7] = b;
            tmpDrawTask[8] = Param;
            tmpDrawTask[9] = Param1;
            AddTask(tmpDrawTask, Dat);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawFormatText: Error: "+e.getMessage());
        }
        return Result;
    }

    /* Рисуем прямоугольник*/
    public boolean DrawRect(int x, int y, int width, int height, int r, int g, int b)
    {
        boolean Result = false;
        try
        {
            tmpDrawTask[0] = MG_RENDER.DrawTypeRect;
            tmpDrawTask[1] = x;
            tmpDrawTask[2] = y;
            tmpDrawTask[3] = width;
            tmpDrawTask[4] = height;
            tmpDrawTask[5] = r;
            tmpDrawTask[6] = g;
            tmpDrawTask[7] = b;
            AddTask(tmpDrawTask, null);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawRect: Error: " + e.getMessage());
        }
        return Result;
    }

    /* Рисуем стандартную текстуру*/
    public boolean DrawTexture(MG_TEXTURE Texture, int x, int y, int width, int height, int offx, int offy, int offWidth, int offHeight)
    {
        boolean Result = false;
        try
        {
            // Eight placement values in columns 1-8, replayed as DrawTypeTextureEx with the
            // texture from the object slot.
            tmpDrawTask[0] = MG_RENDER.DrawTypeTextureEx;
            tmpDrawTask[1] = x;
            tmpDrawTask[2] = y;
            tmpDrawTask[3] = width;
            tmpDrawTask[4] = height;
            tmpDrawTask[5] = offx;
            tmpDrawTask[6] = offy;
            tmpDrawTask[7] = offWidth;
            tmpDrawTask[8] = offHeight;
            AddTask(tmpDrawTask, Texture);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawTextureEx: Error: "+e.getMessage());
        }
        return Result;
    }

    /* Рисуем стандартную текстуру*/
    public boolean DrawTexture(MG_TEXTURE Texture, int x, int y, int offx, int offy, int offWidth, int offHeight)
    {
        boolean Result = false;
        try
        {
            // Six placement values in columns 1-6, replayed through the seven-argument
            // RenderTexture.
            tmpDrawTask[0] = MG_RENDER.DrawTypeTexture;
            tmpDrawTask[1] = x;
            tmpDrawTask[2] = y;
            tmpDrawTask[3] = offx;
            tmpDrawTask[4] = offy;
            tmpDrawTask[5] = offWidth;
            tmpDrawTask[6] = offHeight;
            AddTask(tmpDrawTask, Texture);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawTextureE: Error: "+e.getMessage());
        }
        return Result;
    }

    public boolean DrawTexture(MG_TEXTURE Texture, int offx, int offy)
    {
        boolean Result = false;
        try
        {
            // Fills the same DrawTypeTexture columns with 0, 0, the texture's width and height,
            // then offx and offy. A null texture throws at getWidth, which is caught and logged.
            tmpDrawTask[0] = MG_RENDER.DrawTypeTexture;
            tmpDrawTask[1] = 0;
            tmpDrawTask[2] = 0;
            tmpDrawTask[3] = Texture.getWidth();
            tmpDrawTask[4] = Texture.getHeight();
            tmpDrawTask[5] = offx;
            tmpDrawTask[6] = offy;
            AddTask(tmpDrawTask, Texture);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawTexture: Error: "+e.getMessage());
        }
        return Result;
    }

    public boolean DrawTexture(MG_TEXTURE Texture, int x, int y, int width, int height, int offx, int offy, int offWidth, int offHeight, int angle)
    {
        boolean Result = false;
        try
        {
            // The DrawTypeTextureEx layout with angle added in column 9.
            tmpDrawTask[0] = MG_RENDER.DrawTypeTextureExRotate;
            tmpDrawTask[1] = x;
            tmpDrawTask[2] = y;
            tmpDrawTask[3] = width;
            tmpDrawTask[4] = height;
            tmpDrawTask[5] = offx;
            tmpDrawTask[6] = offy;
            tmpDrawTask[7] = offWidth;
            tmpDrawTask[8] = offHeight;
            tmpDrawTask[9] = angle;
            AddTask(tmpDrawTask, Texture);
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: DrawTextureEx: Error: "+e.getMessage());
        }
        return Result;
    }

    public void SetTexture(int id)
    {
    }

    // Добавлем задачу рисования
    public boolean AddTask(int[] DrawTask, Object Obj)
    {
        boolean Result = true;
        try
        {
            // The comparison leaves the last row unused, so at most MaxDrawTask - 1 commands fit
            // per frame. Later ones are dropped with a log line and false.
            if (CurDrawTask < MG_CONFIG.getMaxDrawTask() - 1)
            {
                // The caller's array is copied, so tmpDrawTask can be reused right away. A source
                // longer than a row throws and is logged.
                System.arraycopy(DrawTask, 0, this.DrawTask[CurDrawTask], 0, DrawTask.length);
                DrawTaskObject[CurDrawTask] = Obj;
                CurDrawTask++;
            }
            else
            {
                Result = false;
                MG_LOG.Print("MG_RENDER: AddTask: MAXRENDER OBJECT!!! Increment concstant \"MaxDrawTask\"");
            }
        }
        catch(Exception e)
        {
            Result = false;
            MG_LOG.Print("MG_RENDER: AddTask: Error: " + e.getMessage());
        }
        return Result;

    }

    // Устанавливаем подготовку
    public boolean PreRender()
    {
        boolean Result = false;
        try
        {
            // Emptying the queue here drops any commands queued before this call, so draw calls
            // must come after PreRender in each frame.
            CurDrawTask = 0;
            MG_DRAW_DRIVER.PreRender();
            MG_DRAW_DRIVER.Clear();
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: PreRender: Error: " + e.getMessage());
        }
        return Result;
    }


    // Выполняем массив задачь на рисование
    public boolean PerformDrawTask()
    {
        boolean Result = false;
        try
        {
            // Rows run in queue order, so clip, color, transparency and blend commands affect only
            // the draws that follow them.
            int DrawTasks[][] = DrawTask;
            Object DrawObj[] = DrawTaskObject;
            int a = 0;
            while(CurDrawTask > a)
            {
                int[] Task = DrawTasks[a];
                switch(Task[0])
                {
                    case MG_RENDER.DrawTypeVertex2DFlipH:
                        MG_DRAW_DRIVER.RenderVertexFlip((MG_VERTEX)DrawObj[a], Task[1], Task[2], Task[3], Task[4]);
                        break;

                    case MG_RENDER.DrawTypeVertex2D:
                        {
                            MG_DRAW_DRIVER.RenderVertex((MG_VERTEX) DrawObj[a], Task[1], Task[2], Task[3], Task[4]);
                            break;
                        }
                    case MG_RENDER.DrawTypeVertex2DExRotate:
                    {
                        MG_DRAW_DRIVER.RenderVertex((MG_VERTEX)DrawObj[a], Task[1], Task[2], Task[3], Task[4], Task[5], Task[6], Task[7], Task[8], Task[9]);
                        break;
                    }
                    case MG_RENDER.DrawTypeVertex2DRotate:
                    {
                        MG_DRAW_DRIVER.RenderVertex((MG_VERTEX)DrawObj[a], Task[1], Task[2], Task[3], Task[4], Task[5], Task[6], Task[7]);
                        break;
                    }
                    case MG_RENDER.DrawTypeSetClip:
                    {
                        MG_DRAW_DRIVER.SetClipRect(Task[1], Task[2], Task[3], Task[4]);
                        break;
                    }
                    case MG_RENDER.DrawSetRGBA:
                    {
                        MG_DRAW_DRIVER.SetRGBA(Task[1], Task[2], Task[3], Task[4]);
                        break;
                    }
                    case MG_RENDER.DrawSetTransparent:
                    {
                        MG_DRAW_DRIVER.SetTransparent(Task[1]);
                        break;
                    }
                    case MG_RENDER.DrawSetBlendFunc:
                    {
                        MG_DRAW_DRIVER.SetBlendFunc(Task[1], Task[2]);
                        break;
                    }
                    case MG_RENDER.DrawTypeRect:
                    {
                        MG_DRAW_DRIVER.RenderRect(Task[1], Task[2], Task[3], Task[4], Task[5], Task[6], Task[7]);
                        break;
                    }
                    case MG_RENDER.DrawTypeTextTT:
                    {
                        MG_DRAW_DRIVER.RenderTextTT((String)DrawObj[a], Task[1], Task[2], Task[3]);
                        break;
                    }
                    case MG_RENDER.DrawTypeText:
                    {
                        // A font id of -1 skips the text.
                        if(Task[1] != -1)
                            Font[Task[1]].RenderText((String)DrawObj[a], Task[2], Task[3], Task[4], Task[5], (Task[8]!=0), Task[6], Task[7], (Task[9]!=0));
                        break;
                    }
                    case MG_RENDER.DrawTypeFormatText:
                    {
                        MG_FONT.RenderFormatText(Task[1], (String)DrawObj[a], Task[2], Task[3], Task[4], Task[5], (Task[8]!=0), Task[6], Task[7], (Task[9]!=0));
                        break;
                    }
                    case MG_RENDER.DrawTypeTexture:
                    {
                        MG_DRAW_DRIVER.RenderTexture((MG_TEXTURE) DrawObj[a], Task[1], Task[2], Task[3], Task[4], Task[5], Task[6]);
                        break;
                    }
                    case MG_RENDER.DrawTypeTextureEx:
                    {
                        MG_DRAW_DRIVER.RenderTexture((MG_TEXTURE) DrawObj[a], Task[1], Task[2], Task[3], Task[4], Task[5], Task[6], Task[7], Task[8]);
                        break;
                    }
                    case MG_RENDER.DrawTypeTextureExRotate:
                    {
                        MG_DRAW_DRIVER.RenderTexture((MG_TEXTURE) DrawObj[a], Task[1], Task[2], Task[3], Task[4], Task[5], Task[6], Task[7], Task[8], Task[9]);
                        break;
                    }
                    default:
                        break;
                }
                a++;
            }
            // The queue is emptied only after every row ran. An exception part-way leaves
            // CurDrawTask as it was, so the rows stay queued.
            CurDrawTask = 0;
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: PerformDrawTask: Error: "+e.getMessage());
        }
        return Result;
    }


    public boolean Render()
    {
        boolean Result = false;
        try
        {
            // PostRender runs even when PerformDrawTask logged a failure, because its result is
            // not checked.
            PerformDrawTask();
            MG_DRAW_DRIVER.PostRender();
            Result = true;
        }
        catch(Exception e)
        {
            MG_LOG.Print("MG_RENDER: Render: Error: "+e.getMessage());
        }
        return Result;
    }

    public MG_SPRITE GetSprite(int SpriteID)
    {
        // Maps the id through HeshSprites. An id whose entry is -1 makes the lookup throw, and
        // that is not caught here.
        if(SpriteID == -1) return null;
        return Sprites[HeshSprites[SpriteID]];
    }

    // Get sprite by FACT INDEX (Sprite Array size) This method ignore sort by ID;
    public MG_SPRITE GetSpriteByIndex(int SpriteID)
    {
        // Indexes Sprites directly by slot, skipping the id table. Only -1 is screened.
        if (SpriteID == -1) return null;
        return Sprites[SpriteID];
    }

    public MG_FONT GetFont(int FontID)
    {
        // Ids outside the table give null instead of throwing, unlike getAtlas(int), which has no
        // bounds check.
        if(!(FontID < 0) && !(FontID >= FontArraySize))return this.Font[FontID];
        return null;
    }
    public boolean isWorkable() { return Workable; }
    public void setWorkable(boolean workable){ this.Workable = workable; }
    public MG_ATLAS getAtlas(int atlas){ return this.Atlas[atlas]; }
    public MG_FONT[]getFont(){ return this.Font;}
    public MG_TEXTURE[]getTexture(){ return this.Texture;}
    public MG_ATLAS[]getAtlas(){ return this.Atlas;}

    public MG_TEXTURE getBackWindow(){ return this.BackWindow; }
    public void setBackWindow(MG_TEXTURE BackWindow) { this.BackWindow = BackWindow; }

    public int GetClipX() { return this.ClipRect[0];}
    public int GetClipY() { return this.ClipRect[1];}
    public int GetClipWidth() { return this.ClipRect[2];}
    public int GetClipHeight() { return this.ClipRect[3];}

    public int getSpriteCount(){return this.SpriteCount;};
    public int getFontCount(){return this.FontCount;};
    public int getTextureCount(){ return this.TextureCount; }

    public int getHeshSpriteArraySize(){ return HeshSpriteArraySize; }
    /**
     * Changes only the recorded size, not the array. ExpandSpriteArray and GetEmptySprite trust
     * this value when copying and scanning.
     */
    public void setHeshSpriteArraySize(int size){ HeshSpriteArraySize = size; }
}
