/**
 * Holds a multi-frame sprite as one MG_VERTEX list of textured rectangles, each frame being a
 * contiguous run of them. Rectangles are added first through AddRect, then AddFrameData records
 * the size of the next frame, which starts where the previous frame ended. Draw and DrawFlipH pass
 * a frame's start and count to the renderer, and GetDimensions computes a frame's bounding box.
 * The atlas index selects the texture, and the index-based AddRect looks up its source rectangles
 * in that atlas.
 */
public class MG_SPRITE
{   
    int FrameCount; // кол-во кадров
    int Width;  // ширина
    int Height; // высота
    MG_VERTEX Vertex;   // Вертексы (координаты и текстура)
    /**
     * Indexed by frame. Its length comes from the constructor's FrameCount argument, which caps
     * how many frames AddFrameData can record.
     */
    int[] RectInFrame;      // квадратов на кадр
    /**
     * Running sums of RectInFrame: frame f starts after all rectangles of frames 0..f-1.
     */
    int[] RectBeforeFrame;  // индекс первого квадрата кадра (в Vertex)
    int RectCount; // всего квадратов
    /**
     * -1 means no atlas. setAtlasIndex and the index-based AddRect read it.
     */
    int AtlasIndex;  // индекс атласа (-1 если не используется)

    /**
     * A single four-entry buffer that GetDimensions fills and returns, so each call overwrites the
     * previous result.
     */
    int[] ret;



    /**
     * One frame showing the whole texture with its top-left corner at the sprite origin.
     */
    public MG_SPRITE(MG_TEXTURE Texture)
    {
        this(Texture,0,0,Texture.getWidth(), Texture.getHeight());
    }

    /**
     * Builds one frame with one rectangle: the region at (x, y) of the given size is drawn at the
     * origin. setRectCount(1) is needed because the rectangle goes into the vertex directly,
     * bypassing AddRect's counter.
     */
    public MG_SPRITE(MG_TEXTURE Texture, int x, int y, int width, int height){
        this(1, 1);
        
        MG_VERTEX vertex = new MG_VERTEX(1);
        vertex.setTexture(Texture);
        vertex.AddRect( 0, 0, width, height,
        		        x, y, width, height);
        setVertex(vertex);
        setRectCount(1);

        AddFrameData(1);
    }

    /**
     * Same as above, except destination and source rectangles are given separately, so the drawn
     * size may differ from the source size.
     */
    public MG_SPRITE(MG_TEXTURE Texture, int dstX, int dstY, int dstWidth, int dstHeight, int srcX, int srcY, int srcWidth, int srcHeight)
    {
        this(1, 1);

        MG_VERTEX vertex = new MG_VERTEX(1);
        vertex.setTexture(Texture);
        vertex.AddRect( dstX, dstY, dstWidth, dstHeight,
                srcX, srcY, srcWidth, srcHeight);
        setVertex(vertex);
        setRectCount(1);

        AddFrameData(1);

    }

    public MG_SPRITE(MG_TEXTURE Texture, int RectCount, int FrameCount)
    {
        this(RectCount, FrameCount);
        Vertex.setTexture(Texture);

    }
        
    /**
     * Reserves room for RectCount rectangles and FrameCount frames but adds none. Both counters
     * start at 0, so rectangles and AddFrameData calls must come before anything can be drawn.
     */
    public MG_SPRITE(int RectCount, int FrameCount)
    {
        Vertex = new MG_VERTEX(RectCount);
        RectInFrame = new int[FrameCount];
        RectBeforeFrame = new int[FrameCount];
        this.RectCount = 0;
        AtlasIndex = -1;

        if (ret == null)
            ret = new int[4];

        
    }

    public boolean AddRect(int PosX, int PosY, int Width, int Height, int TextrureIndex)
    {
        try {

            // The selected atlas's entry for TextrureIndex supplies the source rectangle, read in
            // the order x, y, width, height. RectCount is incremented only after the vertex
            // accepts the rectangle, and any exception is logged and returns false.
            int[] TexIndex = MG_ENGINE.Render.getAtlas(AtlasIndex).getTextureInfo(TextrureIndex);
            
            Vertex.AddRect(PosX, PosY, Width, Height, 
                    TexIndex[0], TexIndex[1], TexIndex[2], TexIndex[3]);
            RectCount++; 
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SPRITE: AddRect: Error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        
        
        return true;
    }

    public boolean AddRect(int dstX, int dstY, int dstWidth, int dstHeight,
                           int srcX, int srcY, int srcWidth, int srcHeight)
    {
        try {
            Vertex.AddRect(dstX, dstY, dstWidth, dstHeight,
                           srcX, srcY, srcWidth, srcHeight);

            RectCount++;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SPRITE: AddRect: Error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Appends a frame of RectCount rectangles that starts right after the previous frame. Example:
     * frames of 2, 3 and 1 rectangles start at 0, 2 and 5. A write past the constructor's capacity
     * throws, which is logged and returns false with FrameCount unchanged.
     */
    public boolean AddFrameData(int RectCount)
    {
        try {
            RectInFrame[FrameCount] = RectCount;
            if (FrameCount != 0) {
                RectBeforeFrame[FrameCount] = RectBeforeFrame[FrameCount - 1] + RectInFrame[FrameCount - 1];
            }
            else {
                RectBeforeFrame[FrameCount] = 0;
            }
            FrameCount++;

            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SPRITE: AddFrameData: Error: " + e.getMessage());
            return false;
        }
    }
    
    public void Draw( int x, int y,  int Frame)
    {

        if (Vertex == null) return;
        // This check compares the frame with the frame count, so only added frames are drawn.
        if (Frame >= FrameCount || Frame < 0) return;
        
        MG_ENGINE.Render.DrawVertex(Vertex,
                RectBeforeFrame[Frame],
                RectInFrame[Frame],
                x, y);
        
    }

    public void Draw( int x, int y,  int Frame,
                      int alphaV, int alphaH, int angle)
    {

        if (Vertex == null) return;
        if (Frame >= FrameCount || Frame < 0) return;
        MG_ENGINE.Render.DrawVertex(Vertex,
                                    RectBeforeFrame[Frame],
                                    RectInFrame[Frame],
                                    x, y,
                                    alphaV,
                                    alphaH,
                                    angle);
    }
    
    public void Draw( int x, int y,  int Frame, 
    				  int alphaV, int alphaH, int angle, int offX, int offY)
    {

        if (Vertex == null) return;
        if (Frame >= FrameCount || Frame < 0) return;
        MG_ENGINE.Render.DrawVertex(Vertex,
        		                    RectBeforeFrame[Frame],
        		                    RectInFrame[Frame],
        		                    x, y,
        		                    alphaV,
        		                    alphaH,
        		                    angle,
        		                    offX,
        		                    offY);
    }

    /**
     * Same bounds checks as Draw, but uses the renderer's horizontally flipped variant.
     */
    public void DrawFlipH( int x, int y,  int Frame)
    {

        if (Vertex == null) return;
        if (Frame >= FrameCount || Frame < 0) return;

        MG_ENGINE.Render.DrawVertexFlipH(Vertex,
                RectBeforeFrame[Frame],
                RectInFrame[Frame],
                x, y);

    }


    
    /**
     * Returns the bounding box of a frame's rectangles as {x, y, width, height} in the shared ret
     * buffer. An out-of-range frame gives all zeros, and an exception gives null.
     */
    public int[] GetDimensions(int frame)
    {
    	
        try {
        	
            if (frame >= FrameCount || frame < 0)    {
            	ret[0] = 0;
            	ret[1] = 0;
            	ret[2] = 0;
            	ret[3] = 0;	
           	    return ret;
            }
            	
        	
        	int start = RectBeforeFrame[frame];
        	int k = 1;
            int XInf, XMax, YInf, YMax;
			
			// Starts from the frame's first rectangle, reading entries 0..3 as x, y, width and
			// height.
			XInf = Vertex.getRectVertexPos(start)[0];
			XMax = XInf + Vertex.getRectVertexPos(start)[2];       
			YInf = Vertex.getRectVertexPos(start)[1];
			YMax = YInf + Vertex.getRectVertexPos(start)[3];
        	
            // Widens the box with each remaining rectangle. Example: rectangles at (0,0) 10x10 and
            // (5,-4) 10x6 give XInf 0, XMax 15, YInf -4 and YMax 10, so ret becomes {0, -4, 15,
            // 14}.
            while ( k < RectInFrame[frame]) 
            {
                if (Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[0] < XInf) {XInf = Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[0];} 
                if ((Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[0] + Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[2]) > XMax) {XMax = (Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[0] + Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[2]);} 
                if (Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[1] < YInf) {YInf = Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[1];} 
                if ((Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[1] + Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[3]) > YMax) {YMax = (Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[1] + Vertex.getRectVertexPos(k + RectBeforeFrame[frame])[3]);} 
            	k++;
            }
            
            ret[0] = XInf;
            ret[1] = YInf;
            ret[2] = (XMax - XInf);
            ret[3] = (YMax - YInf);
            
            return ret;
            
        } catch (Exception e) {
        	
        	MG_LOG.Print("MG_SPRITE: GetDimensions: Error: " + e.getMessage());
        	return null;
        }
        
    }
    
    

    
    public MG_VERTEX getVertex() {
        return Vertex;
    }

    public void setVertex(MG_VERTEX Vertex) {
        this.Vertex = Vertex;
    }

    public int getAtlasIndex() {
        return AtlasIndex;
    }

    /**
     * A value other than -1 also switches the vertex to the renderer's texture at that index; -1
     * keeps the current texture.
     */
    public void setAtlasIndex(int AtlasIndex) {
        this.AtlasIndex = AtlasIndex;

        if (AtlasIndex != -1) {
            Vertex.setTexture(MG_ENGINE.Render.getTexture()[AtlasIndex]);
        }
    }

    public void setTexture(MG_TEXTURE Texture)
    {
        if (Vertex != null)
            Vertex.setTexture(Texture);
    }

    public MG_TEXTURE GetTexture()
    {
        if (Vertex != null) {
            return Vertex.getTexture();

        }

        return null;
    }

    public int getRectCount() {
        return RectCount;
    }

    public void setRectCount(int RectCount) {
        this.RectCount = RectCount;
    }

    public int getFrameCount() {
        return FrameCount;
    }

    public void setFrameCount(int FrameCount) {
        this.FrameCount = FrameCount;
    }

    public int getRectInFrame(int index) {
        // -1 gives zero rectangles; any other index is read directly.
        if (index == -1) return 0;
        return RectInFrame[index];
    }

    public int[] getRectPosInFrame(int indexFrame, int indexRect) {

        // Converts a frame-local rectangle index to its position in the vertex list by adding the
        // frame's start.
        int index = RectBeforeFrame[indexFrame] + indexRect;
        return Vertex.getRectVertexPos(index);
    }


    public int getWidth() {
        return Width;
    }

    public void setWidth(int Width) {
        this.Width = Width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int Height) {
        this.Height = Height;
    }
}
