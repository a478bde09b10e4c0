/*
 * Draws one GUI element of one of three kinds, fixed by the constructor: a frame animation looked
 * up by id in an ImageManager, a solid colour fill with an optional outline, or a single image.
 * Every typed getter and setter checks m_type first; on a mismatch a setter does nothing and a
 * getter returns a neutral value. draw renders once and returns the next frame index,
 * drawAndAdvance stores that index and keeps the engine animating, and drawTiled repeats the
 * element across a rectangle under a temporary clip that is restored afterwards. Reused scratch
 * fields make one instance unsuitable for drawing from two threads at once.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GUIAnimation
{
    /**
     * Type codes for m_type; each constructor sets it and nothing else changes it.
     */
    public static final int TYPE_ANIMATION  = 0;
    public static final int TYPE_SOLID_COLOR = 1;
    public static final int TYPE_IMAGE = 2;
    
    protected ImageManager m_imageManager;
    protected GUISize m_fillSize;
    protected int m_fillColor;
    protected int m_animationID;
    protected int m_currentFrame;
    protected boolean m_loop;
    protected boolean m_finished;
    protected boolean m_tile;
    /**
     * The low two bits set horizontal tiling alignment (1 right, 2 centred) and bits 2 and 3 set
     * vertical alignment (4 bottom, 8 centred); 0 means left and top.
     */
    protected int m_alignment;
    protected int m_blendMode;
    
    protected int m_type;
    protected int m_alpha;
    protected int m_alphaColorLayer;
    
    /**
     * A value of -1 here, or in m_fillColor, skips that part of a solid-colour draw, so a fully
     * opaque white RGBA value cannot be used.
     */
    protected int m_rectColor;
    
    protected Image m_solidImage;
    
    GUIAnimation(Image solidImage)
    {
        m_type = TYPE_IMAGE;
        m_solidImage = solidImage;
        m_fillColor = 0;
        m_tile = true;
        m_alignment = 0;
        m_blendMode = 0;
        m_alpha = 255;
        m_alphaColorLayer = 0;                
    }
    
    GUIAnimation(int fillColor){
        m_type = TYPE_SOLID_COLOR;
        m_fillColor = fillColor;
        // With -1 as the outline colour, this form draws only the fill.
        m_rectColor = -1;
        m_tile = true;
        m_alignment = 0;
        m_blendMode = 0;
        m_alpha = 255;
        m_alphaColorLayer = 0;        
    }
    
    GUIAnimation(int fillColor, int rectColor)
    {
        m_type = TYPE_SOLID_COLOR;
        m_fillColor = fillColor;
        m_rectColor = rectColor;
        
        m_tile = true;
        m_alignment = 0;
        m_blendMode = 0;
        m_alpha = 255;
        m_alphaColorLayer = 0;
    }

    GUIAnimation(ImageManager imageManager, int animation)
    {
        m_type = TYPE_ANIMATION;
        m_imageManager = imageManager;
        m_fillColor = 0;
        m_animationID = animation;
        m_currentFrame = 0;
        m_loop = true;
        m_finished = false;

        m_tile = true;
        m_alignment = 0;
        m_blendMode = 0;
        m_alpha = 255;
        m_alphaColorLayer = 0;
    }

    GUIAnimation(ImageManager imageManager, int animation, boolean loop){

        m_type = TYPE_ANIMATION;
        m_imageManager = imageManager;
        m_fillColor = 0;
        m_animationID = animation;
        m_currentFrame = 0;
        m_loop = loop;
        m_finished = false;

        m_tile = true;
        m_alignment = 0;
        m_blendMode = 0;
        m_alpha = 255;
        m_alphaColorLayer = 0;
    }

    /**
     * Creates an empty animation with id -1, no image manager and no looping.
     */
    GUIAnimation()
    {
        m_type = TYPE_ANIMATION;
        m_imageManager = null;
        m_fillColor = 0;
        m_animationID = -1;
        m_currentFrame = 0;
        m_loop = false;
        m_finished = false;

        m_tile = true;
        m_alignment = 0;
        m_blendMode = 0;
        m_alpha = 255;
        m_alphaColorLayer = 0;
    }

    int getFrameCount()
    {
    	if(m_type != TYPE_ANIMATION){
    		return 1;
    	}
    	
    	// An id that does not resolve to an animation gives 0 frames.
    	Animation a = getAnimation();
        return a != null ? a.getFramesCount() : 0;
    }

    GUISize getSize()
    {
    	GUISize retval;
    	
    	switch(m_type){
    	case TYPE_ANIMATION:
	        Animation a = getAnimation();
	        retval = a != null ? new GUISize(a.getWidth(), a.getHeight()) : new GUISize(0,0);
    		break;
    	case TYPE_IMAGE:
    		retval = m_solidImage != null ? new GUISize(m_solidImage.getWidth(),m_solidImage.getHeight()) : new GUISize(0,0);
    		break;
    		default:
    			retval = new GUISize(0,0); // not implemented
    			break;
    	}
    	return retval;
    }
    
    /**
     * Scratch points reused on every call so that measuring allocates nothing.
     */
    private final GUIPoint getMaxSize_minPoint = new GUIPoint();
    private final GUIPoint getMaxSize_maxPoint = new GUIPoint();    
    public void getMaxSize(GUISize size){
    	switch(m_type){
    	case TYPE_ANIMATION:
    		Animation a = getAnimation();
	        if(a != null)  {
	        	a.getMinPoint(getMaxSize_minPoint);
	        	a.getMaxPoint(getMaxSize_maxPoint);
	        	// Gives the animation's bounding box; for example, min point (-8,-12) and max
	        	// point (24,20) give a size of 32 by 32.
	        	size.set(getMaxSize_maxPoint.x - getMaxSize_minPoint.x,
	        			getMaxSize_maxPoint.y - getMaxSize_minPoint.y);
	        } else {
	        	size.set(0, 0);
	        }    		
    		break;
    	case TYPE_IMAGE:
    		if(m_solidImage != null){
    			size.set(m_solidImage.getWidth(), m_solidImage.getHeight());
    		}
    		else {
    			size.set(0, 0);
    		}
    		break;    		
    		default:
    			size.set(0, 0); // not implemented
    			break;
    	}    	
    }
    
    void setAnimationID(int animationID)
    {
    	if(m_type != TYPE_ANIMATION) return;
        m_animationID = animationID;
    }

    int getAnimationID()
    {
    	if(m_type != TYPE_ANIMATION) return -1;
        return m_animationID;
    }

    Animation getAnimation()
    {
    	if(m_type != TYPE_ANIMATION) return null;
        return m_imageManager.getAnimation(m_animationID);
    }

    void setLoop(boolean loop)
    {
    	if(m_type != TYPE_ANIMATION) return;
        m_loop = loop;
    }

    boolean getLoop()
    {
    	if(m_type != TYPE_ANIMATION) return false;
        return m_loop;
    }

    void setCurrentFrame(int frame)
    {
    	if(m_type != TYPE_ANIMATION) return;
        m_currentFrame = frame;
    }

    int getCurrentFrame()
    {
    	if(m_type != TYPE_ANIMATION) return -1;
        return m_currentFrame;
    }

    void setFinished(boolean finished)
    {
    	if(m_type != TYPE_ANIMATION) return;
        m_finished = finished;
    }

    boolean getFinished()
    {
    	// Types other than animation count as already finished.
    	if(m_type != TYPE_ANIMATION) return true;
        return m_finished;
    }


    public void getRect(int a, GUIRect rect)
    {
    	if(m_type != TYPE_ANIMATION){
    		rect.set(0,0,0,0);
    		return;
    	}
        Animation ani = getAnimation();
        ani.getTextRect(rect);
    }
    
    void setFillSize(GUISize size)
    {
    	if(m_type != TYPE_SOLID_COLOR) return;
        m_fillSize = size;
    }

    GUISize getFillSize()
    {
    	// A new empty size is returned for other types, so the stored fill size is never exposed
    	// for them.
    	if(m_type != TYPE_SOLID_COLOR) return new GUISize();
        return m_fillSize;
    }

    void setFillColor(int c)
    {
    	if(m_type != TYPE_SOLID_COLOR) return;
        m_fillColor = c;
    }

    int getFillColor()
    {
    	if(m_type != TYPE_SOLID_COLOR) return -1;
        return m_fillColor;
    }
    
    void setRectColor(int c)
    {
    	if(m_type != TYPE_SOLID_COLOR) return;
        m_rectColor = c;
    }

    int getRectColor()
    {
    	if(m_type != TYPE_SOLID_COLOR) return -1;
        return m_rectColor;
    }
    
    void setSolidImage(Image img){
    	m_solidImage = img;
    }
    
    Image getSolidImage(){
    	return m_solidImage;
    }

    int draw(RenderContext rc, int x, int y) 
    {
        return draw(rc, x, y, false, 0, false);
    }

    final private GUIPoint draw_tmp_Point = new GUIPoint();
    
    int draw(RenderContext rc, int x, int y, boolean use_offset, int blending_level, boolean layered)
    {
    	Graphics g = rc.graphics;
    	switch(m_type){
    	case TYPE_ANIMATION:
    	{
			// Needs a non-null image manager and an id that resolves to an animation.
			Animation ani = m_imageManager.getAnimation(m_animationID);
	        if (use_offset) {
	        	ani.getOffset(draw_tmp_Point);
	            x += draw_tmp_Point.x;
	            y += draw_tmp_Point.y;
	        }

	        // anchor point
	        ani.getMinPoint(draw_tmp_Point);
	        // Moves the bounding box's top-left corner to (x,y); with min point (-8,-12) and x =
	        // 50, y = 40, drawing happens at (58,52).
	        x -= draw_tmp_Point.x;
	        y -= draw_tmp_Point.y;
	        // drawAnimation draws m_currentFrame and returns the index of the frame that follows
	        // it; this method does not store it.
	        int nextFrame = m_imageManager.drawAnimation(rc ,ani, x, y,
	            m_currentFrame, blending_level, layered);

	        // For a non-looping animation, a next frame of 0 means the sequence has wrapped, so it
	        // counts as finished.
	        if (!m_loop && (nextFrame == 0))
	            m_finished = true;
	        else 
	            m_finished = false;

        	return nextFrame;
    	}    		    	
    	case TYPE_SOLID_COLOR:
    	{
    		// m_fillSize must have been set first, through setFillSize or the temporary swap in
    		// drawTiled.
    		if(m_fillSize.isEmpty()) break;

    		// The previous colour is restored afterwards so that the caller's Graphics colour is
    		// left unchanged.
    		final int oldColor = g.getColor();
        	if(m_fillColor != -1)
        	{
        		rc.setColorRGBA(m_fillColor);
        		g.fillRect(x, y, m_fillSize.width, m_fillSize.height);
        	}
        	if(m_rectColor != -1)
        	{
        		rc.setColorRGBA(m_rectColor);
        		// drawRect covers width+1 by height+1 pixels, so subtracting one keeps the outline
        		// inside the filled area.
        		g.drawRect(x, y, m_fillSize.width - 1, m_fillSize.height - 1);
        	}
        	rc.setColorRGBA(oldColor);
    		break;
    	}
    	case TYPE_IMAGE:
    	{
    		if(m_solidImage != null){
    			if(m_blendMode == 0){
    				g.drawImage(m_solidImage,x,y,0);
    			}
    			else {
    				g.drawImage(m_solidImage,x,y,0);
    			}
    		}
    		break;
    	}
    	}//switch(m_type)
        // Non-animation types always report 0 as the next frame.
        return 0;
    }

    void drawAndAdvance(RenderContext rc, int x, int y){
    	drawAndAdvance(rc,x,y,false);
    }
    
    void drawAndAdvance(RenderContext rc, int x, int y, boolean use_offset)
    {
    	drawAndAdvance(rc, x, y, use_offset, 0, false);
    }
    
    void drawAndAdvance(RenderContext rc,
					    int x, int y,
					    boolean use_offset,
					    int blending_level, boolean layered){
    	int nextFrame = draw(rc, x, y, use_offset, blending_level, layered);    	
    	switch(m_type){
    	case TYPE_ANIMATION:
    		// The stored frame advances only while the animation is still running; the engine is
    		// told to keep redrawing.
    		if (m_loop || (nextFrame != 0))
            {
                GUIEngine.getGUIEngine().setAnimationActive();
                m_finished = false;
                m_currentFrame = nextFrame;
            } else { 
                m_finished = true;
            }
    		break;
    	case TYPE_SOLID_COLOR:
    		break;
    		
    	}
    }

    private final GUIRect drawTiled_oldClip = new GUIRect();
    private final GUISize drawTiled_tileSize = new GUISize();
    private final GUIPoint drawTiled_offset = new GUIPoint();    
    
    /**
     * Per-call tiling values kept as fields; they are only meaningful during a drawTiled call.
     */
    private int newFrame;
    private int maxY;
    private int maxX;
    private int remX;
    private int remY;
    private int offsetX;
    private int offsetY;
    
    public void drawTiled(RenderContext rc, GUIRect rect) {
        drawTiled(rc, rect, false);
    }

    public void drawTiled(RenderContext rc, GUIRect rect, boolean use_offset) {
    	
    	if(rc == null) return;
    	Graphics g = rc.graphics;
    	
        // save old clip and set new clip
    	GUIEngine.getClippingRect(g, drawTiled_oldClip);
        // This shifts the caller's rect in place, and it only works for the animation type.
        if (use_offset) {
            m_imageManager.getAnimation(m_animationID).getOffset(drawTiled_offset);
            rect.point.x += drawTiled_offset.x;
            rect.point.y += drawTiled_offset.y;            
        }
        // Drawing is limited to the intersection of the current clip and rect, so partial edge
        // tiles are trimmed.
        GUIEngine.intersectClippingRect(g, rect);


        switch(m_type){
        case TYPE_IMAGE:
        case TYPE_ANIMATION:
			        getMaxSize(drawTiled_tileSize);
			
			        this.newFrame = 0;
			
			        this.maxY = rect.point.y + rect.size.height;
			        this.maxX = rect.point.x + rect.size.width;
			
			        // calculate remainders for tiling
			        // (used for number of tiles in resulting matrix and sub-tile offsets)
			        this.remX = rect.size.width % drawTiled_tileSize.width;
			        this.remY = rect.size.height % drawTiled_tileSize.height;
			
			        // calculate x offset based on alignment
			        this.offsetX = 0;
			        this.offsetY = 0;
			        // horizontal alignment
			        switch (m_alignment & 3) {
			            case 2: // centered
			  
			                // Centres the tile row: with width 100 and tile 30, remX = 10, so
			                // offsetX = 5 - 15 = -10; tiles then start at -10, 20, 50 and 80, and
			                // each edge shows 20 pixels.
			                this.offsetX = this.remX >> 1;
			                if(this.remX != 0)this.offsetX -= (drawTiled_tileSize.width >> 1);
			                break;
			            case 1: // right
			                // Right-aligns the row: with width 100 and tile 30, offsetX = -30 + 10
			                // = -20, so the last tile ends exactly at the right edge.
			                this.offsetX = -drawTiled_tileSize.width + this.remX;
			                break;
			            default:
			            	break;
			        }
			        // vertical alignment
			
			        switch (m_alignment & 0xc) {
			            case 8: // centered
			                this.offsetY = this.remY >> 1;
			                if(this.remY != 0)this.offsetY -= (drawTiled_tileSize.height >> 1);
			                break;
			            case 4: // bottom
			                this.offsetY = -drawTiled_tileSize.height + remY;
			                break;
			            default:
			            	break;
			        }
			        // draw animation matrix

			        int y,x;
			        
			        // Every tile draws the same m_currentFrame, because draw itself does not
			        // advance.
			        for (y = rect.point.y + this.offsetY; y < this.maxY; y += drawTiled_tileSize.height) {
			            for (x = rect.point.x + this.offsetX; x < this.maxX; x += drawTiled_tileSize.width) {
			                this.newFrame = draw(rc, x, y);
			            }
			        }
			        // newFrame holds the last tile's result; images return 0 and never loop, so
			        // they do not keep the engine active.
			        if (this.newFrame != 0 || getLoop()) {
			            GUIEngine.getGUIEngine().setAnimationActive();
			            setCurrentFrame(this.newFrame);
			        }
			        break;
        case TYPE_SOLID_COLOR:
			        // The rectangle's size becomes the fill size for one draw, and the stored size
			        // is put back afterwards.
			        GUISize oldSize = m_fillSize;
			        m_fillSize = rect.size;
			        draw(rc, rect.point.x, rect.point.y);
			        m_fillSize = oldSize;
			    break;
			default:
				break;
        }

        // restore clip area
        GUIEngine.setClippingRect(g, drawTiled_oldClip);
    }

    protected Image m_alphaMask;
    
    public final void   setTile(boolean tile) { m_tile = tile; }
    public final boolean getTile() { return m_tile; }
    
        
}
