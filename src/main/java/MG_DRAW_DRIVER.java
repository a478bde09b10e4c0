/*
 * Draws textured sprites and vertex batches with OpenGL ES 1.x fixed-function calls. All state is
 * static and shared: the GL context, the id of the bound texture, a global scale, and the view
 * used for clipping. A sprite draw writes one quad into two reusable direct buffers, points GL at
 * them, binds the texture, rebuilds the modelview matrix (scale, then translate, then an optional
 * rotate) and draws six vertices. RenderToTexture runs the engine's draw task and copies the
 * framebuffer into a texture through the screen buffer. setGL must come before any drawing, and
 * mainView must be set before clipping or rendering to a texture.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MG_DRAW_DRIVER {
	
    /**
     * These values equal the standard OpenGL blend-factor enums, so callers can pass them straight
     * to SetBlendFunc.
     */
    public static final int DST_ALPHA = 772;
    public static final int DST_COLOR = 774;
    public static final int ONE = 1;
    public static final int ONE_MINUS_SRC_ALPHA = 771;
    public static final int SRC_ALPHA = 770;
    public static final int SRC_COLOR = 768;
	
	/**
	 * Target of the read-back for the getRGB overloads that take no buffer, and the source for the
	 * setRGB overload that takes none; CreateIntBuffer or setScreenbuffer must run before those
	 * overloads.
	 */
	static MG_PIXELBUFFER screenbuffer;
    static MG_ABSTRACT_ENGINE engine;
    private static GL10 gl;
    /**
     * Holds the texture id last bound through bindTexture; -1 means nothing is bound yet, so the
     * first bind always reaches GL.
     */
    private static int currentTexture = -1;
    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;
    private static boolean useScale = false;
    
    /**
     * Scratch array of 12 ints, which is six vertices of x,y. Both fill methods use it first for
     * positions and then for texture coordinates.
     */
    private static int tmpSpr[] = new int[12];
    private static IntBuffer sprBuf;
    private static IntBuffer texBuf;
    static MG_ABSTRACT_VIEW mainView;
    
    static {
    	// 48 bytes hold 12 ints. Native byte order is needed because GL reads these direct buffers
    	// as raw memory.
    	ByteBuffer sprBB = ByteBuffer.allocateDirect(48);
	    sprBB.order(ByteOrder.nativeOrder());
	    sprBuf = sprBB.asIntBuffer();
	    
	    ByteBuffer texBB = ByteBuffer.allocateDirect(48);
	    texBB.order(ByteOrder.nativeOrder());
	    texBuf = texBB.asIntBuffer();
    }
    
    public static boolean PreRender(){    
    	return true;
    }
    
    public static boolean PostRender(){    
    	return true;
    }
    
    public static boolean FlushGraphics(){    
    	return true;
    }
    
    
    public static void CreateIntBuffer(int size) {
        screenbuffer = new MG_PIXELBUFFER(size);
    }
    
    public static boolean CreateBackBuffer() {
        return true;
    }
    
    public static void bindTexture(int id) {
    	// Skips redundant glBindTexture calls. Any bind that bypasses this method leaves the
    	// cached id out of step with GL.
    	if(id != currentTexture) {
    		currentTexture = id;
    		gl.glBindTexture(GL10.GL_TEXTURE_2D,id);
    	}
    }
    
    @SuppressWarnings("unchecked")
	public static void getRGB(int x,int y,int width,int height,int offset,int scansize) {
        // Reads the block as RGBA bytes into the screen buffer, which must hold at least
        // width*height ints; y counts from the bottom of the framebuffer.
        gl.glReadPixels(x,y,width,height,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE,(IntBuffer)screenbuffer.getBuffer());
    }
    
    @SuppressWarnings("unchecked")
	public static void getRGB(int x,int y,int width,int height,int offset,int scansize,MG_PIXELBUFFER buffer) {
    	gl.glReadPixels(x,y,width,height,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE,(IntBuffer)buffer.getBuffer());
        
    }
    
    @SuppressWarnings("unchecked")
	public static void getRGB(int x,int y,int width,int height,int offset,int scansize,int desttexture) {        
    	getRGB(x,y,width,height,offset,scansize);
        // Copies the block just read back from the framebuffer into the destination texture.
        setRGB((IntBuffer)screenbuffer.getBuffer(),x,y,width,height,offset,scansize,desttexture);
    }
    
    public static void setRGB(IntBuffer buffer,int x,int y,int width,int height,int offset,int scansize,int destTexture){
    	bindTexture(destTexture);
       
        // offset and scansize are used as the x and y position inside the texture where the block
        // is written; RenderToTexture passes 0,0.
        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D,0,offset,scansize,width,height,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE,buffer);
    }
    
    public static void setRGB(int x,int y,int width,int height,int offset,int scansize,int destTexture){
    	setRGB((IntBuffer)screenbuffer.getBuffer(),x,y,width,height,offset,scansize,destTexture);
    }
    
    
    public static boolean Clear(){
        try{
        	gl.glClearColor(0, 0, 0, 1);
        	// Clears to opaque black and resets depth. Any GL error shows up through GL state and
        	// not as a Java exception.
        	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        } catch(Exception e){
            MG_LOG.Print("MG_DRAW_DRIVER: Clear: Error: " + e.getMessage());
            return false;
        }    
        
        return true;
    }   
    
    public static boolean UnloadTexture(MG_TEXTURE texturetoUnload) {
        if(texturetoUnload == null) {
        	return false;
        }
        
        try{
        	
        	// A null texture returns false above; an exception from recycle is logged and also
        	// gives false.
        	texturetoUnload.recycle();
        } catch(Exception e){
            MG_LOG.Print("MG_RENDER: UnloadTexture: Error: " + e.getMessage());
            return false;
        }    
        return true;

    }
    public static boolean RenderToTexture(MG_TEXTURE texttexture){    
        if(texttexture == null) {
        	return false;
        }
        
        try{
        	MG_LOG.Print("MG_DRAW_DRIVER: RenderToTexture");
            
			isScaleEnable();
            float sx = getScaleX();
            float sy =getScaleY();
            // never upscale while rendering into the texture
            if(sx >= 1 && sy >= 1) {
            	// For example, with scale 1.5 x 0.8 the next branch sets 1 x 0.8. The saved sx,sy
            	// are restored after the copy.
            	setScale(1,1);
            }
            else if(sx >= 1) {
            	setScale(1,sy);
            }
            else if(sy >= 1) {
            	setScale(sx,1);
            }
           
            SetClipRect(0, 0, mainView.getWidth(), mainView.getHeight());
            // The engine draws into the framebuffer clipped to the view size, and the copy below
            // picks that result up.
            engine.PerformDrawTask();		
     
            // The framebuffer origin is bottom-left, so the view's top rows start at realHeight -
            // height. For example, 800 - 480 = 320. A view taller than the surface clamps to 0.
            int y = (mainView.getRealHeight() - (0 + mainView.getHeight()));
            if(y < 0) {
            	y = 0;
            }
            getRGB(0,y,Math.min(mainView.getWidth(), mainView.getRealWidth()),
            		Math.min(mainView.getHeight(),mainView.getRealHeight()),0,0,texttexture.getTextureID());

            setScale(sx,sy);
            SetClipRect(0, 0, mainView.getWidth(), mainView.getHeight());
            
        } catch(Exception e){
            MG_LOG.Print("MG_DRAW_DRIVER: RenderToTexture: Error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }    
        return true;

    }
    // fills the quad (two triangles) in 16.16 fixed point: vertex positions into sprBuf, texture coords into texBuf
    private static void fillSpriteData(MG_TEXTURE texture,int dwidth,int dheight,int sx,int sy,int swidth,int sheight,boolean flip,boolean center) {
		int x0i = 0,y0i = 0,x1i = 0,y1i = 0;
		
		if(center) {
			 // When centered, the quad spans half the size on each side of the origin. An odd size
			 // loses one unit: width 5 gives -2..2.
			 x0i = -(dwidth >> 1); 
			 x1i = (dwidth >> 1);
			 y0i = (dheight >> 1);
			 y1i = -(dheight >> 1);
		}
		else {
			 x0i = 0; 
			 x1i = dwidth;
			 y0i = dheight;
			 y1i = 0;
		}
		
		x0i = x0i << 16;
		y0i = y0i << 16;
		x1i = x1i << 16;
		y1i = y1i << 16;
		
		int vertices[] = tmpSpr;
		vertices[0] = x0i;
		vertices[1] = y0i;
		
		vertices[2] = x0i; 
		vertices[3] = y1i;
	
		vertices[4] = x1i;
		vertices[5] = y1i;
	
		vertices[6] = x0i; 
		vertices[7] = y0i;
	
		vertices[8] = x1i; 
		vertices[9] = y1i;
	
		vertices[10] = x1i; 
		vertices[11] = y0i;
		
	    // Positions must be copied into sprBuf before tmpSpr is reused for texture coordinates.
	    // Rewinding to 0 lets GL read from the start.
	    sprBuf.position(0);
	    sprBuf.put(tmpSpr);
	    sprBuf.position(0);
	    
	    int twidth = texture.getWidth();
		int theight = texture.getHeight();
		int u0,u1;
		int v0,v1;
		
		if(flip) {
			// Normalized fixed-point coordinate. For example, sx 32 in a 128-wide texture gives
			// (32<<16)/128 = 16384, which is 0.25. Source values of 32768 or more overflow the
			// shift.
			u0 = (sx << 16) / twidth;
			v0 = (sy << 16) / theight;
			u1 = ((sx+swidth) << 16) / twidth;
			v1 = ((sy+sheight) << 16) / theight;
		}
		else {
			// Without flip, v0 is taken from the bottom source row, so the top vertex (y0 =
			// dheight) samples sy+sheight.
			u0 = (sx << 16) / twidth;
			v1 = (sy << 16) / theight;
			u1 = ((sx+swidth) << 16) / twidth;
			v0 = ((sy+sheight) << 16) / theight;
		}
		
		vertices[0] = u0;
		vertices[1] = v0;
		
		vertices[2] = u0; 
		vertices[3] = v1;
	
		vertices[4] = u1;
		vertices[5] = v1;
	
		vertices[6] = u0; 
		vertices[7] = v0;
	
		vertices[8] = u1; 
		vertices[9] = v1;
	
		vertices[10] = u1; 
		vertices[11] = v0;
		
	    texBuf.position(0);
	    texBuf.put(vertices);
	    texBuf.position(0);
    }
    
    
    // same as fillSpriteData, but with the texture coords mirrored horizontally
    private static void fillFlipHSpriteData(MG_TEXTURE texture,int dwidth,int dheight,int sx,int sy,int swidth,int sheight,boolean flip,boolean center) {
		int x0i = 0,y0i = 0,x1i = 0,y1i = 0;
		
		if(center) {
			 x0i = -(dwidth >> 1); 
			 x1i = (dwidth >> 1);
			 y0i = (dheight >> 1);
			 y1i = -(dheight >> 1);
		}
		else {
			 x0i = 0; 
			 x1i = dwidth;
			 y0i = dheight;
			 y1i = 0;
		}
		
		x0i = x0i << 16;
		y0i = y0i << 16;
		x1i = x1i << 16;
		y1i = y1i << 16;
		
		int vertices[] = tmpSpr;
		vertices[0] = x0i;
		vertices[1] = y0i;
		
		vertices[2] = x0i; 
		vertices[3] = y1i;
	
		vertices[4] = x1i;
		vertices[5] = y1i;
	
		vertices[6] = x0i; 
		vertices[7] = y0i;
	
		vertices[8] = x1i; 
		vertices[9] = y1i;
	
		vertices[10] = x1i; 
		vertices[11] = y0i;
		
	    sprBuf.position(0);
	    sprBuf.put(tmpSpr);
	    sprBuf.position(0);
	    
	    int twidth = texture.getWidth();
		int theight = texture.getHeight();
		int u0,u1;
		int v0,v1;
		
		if(flip) {
			u0 = (sx << 16) / twidth;
			v0 = (sy << 16) / theight;
			u1 = ((sx+swidth) << 16) / twidth;
			v1 = ((sy+sheight) << 16) / theight;
		}
		else {
			u0 = (sx << 16) / twidth;
			v1 = (sy << 16) / theight;
			u1 = ((sx+swidth) << 16) / twidth;
			v0 = ((sy+sheight) << 16) / theight;
		}
		
		// u0 and u1 swap places against fillSpriteData, so the left edge samples the right side of
		// the source rect.
		vertices[0] = u1;
		vertices[1] = v0;
		
		vertices[2] = u1; 
		vertices[3] = v1;
	
		vertices[4] = u0;
		vertices[5] = v1;
	
		vertices[6] = u1; 
		vertices[7] = v0;
	
		vertices[8] = u0; 
		vertices[9] = v1;
	
		vertices[10] = u0; 
		vertices[11] = v0;
		
	    texBuf.position(0);
	    texBuf.put(tmpSpr);
	    texBuf.position(0);
    }
    
    private static void drawSprite(MG_TEXTURE texture,int dx,int dy,int dwidth,int dheight,int sx,int sy,int swidth,int sheight,boolean flip) {
		fillSpriteData(texture,dwidth,dheight,sx,sy,swidth,sheight,flip,false);
		int texid = texture.getTextureID();
		GL10 gl = MG_DRAW_DRIVER.gl;
		gl.glVertexPointer(2, GL10.GL_FIXED, 0, sprBuf);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuf);
	
		bindTexture(texid);
		
		// The matrix is rebuilt for every sprite. Scale is applied first, so dx,dy are in unscaled
		// units and are multiplied by scaleX,scaleY on screen.
		gl.glLoadIdentity();
		if(isScaleEnable()) {
			gl.glScalef(scaleX, scaleY, 1.0f);
		}
		gl.glTranslatex(dx << 16,dy << 16,0);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
	}
    
    private static void drawSpriteFlipH(MG_TEXTURE texture,int dx,int dy,int dwidth,int dheight,int sx,int sy,int swidth,int sheight,boolean flip) {
		fillFlipHSpriteData(texture,dwidth,dheight,sx,sy,swidth,sheight,flip,false);
		int texid = texture.getTextureID();
		GL10 gl = MG_DRAW_DRIVER.gl;
		gl.glVertexPointer(2, GL10.GL_FIXED, 0, sprBuf);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuf);
	
		bindTexture(texid);
		
		gl.glLoadIdentity();
		if(isScaleEnable()) {
			gl.glScalef(scaleX, scaleY, 1.0f);
		}
		gl.glTranslatex(dx << 16,dy << 16,0);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
	}
    
    private static void drawSprite(MG_TEXTURE texture,int dx,int dy,int dwidth,int dheight,int sx,int sy,int swidth,int sheight,int angle) {
		// The quad is centered, so after the translate dx,dy is the sprite's center and the
		// rotation turns it about that point.
		fillSpriteData(texture,dwidth,dheight,sx,sy,swidth,sheight,false,true);
		int texid = texture.getTextureID();
		GL10 gl = MG_DRAW_DRIVER.gl;
		gl.glVertexPointer(2, GL10.GL_FIXED, 0, sprBuf);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuf);
	
		bindTexture(texid);
		gl.glLoadIdentity();
		if(isScaleEnable()) {
			gl.glScalef(scaleX, scaleY, 1.0f);
		}
		gl.glTranslatex(dx << 16,dy << 16,0);
		// glRotatef takes degrees about the z axis.
		gl.glRotatef((float)angle, 0, 0, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
	}
    
    
    
    public static boolean RenderRect(int x,int y,int rectwidth,int rectheight,int Red,int Green,int Blue){    
            return true;
    }   
    
    public static boolean RenderVertex(MG_VERTEX vertex,int drawfrom,int drawto,int addx,int addy) {
    	
	     try{ 
	    	 	IntBuffer texPos = vertex.getTexturePos();
	    	 	IntBuffer vtxPos = vertex.getVertexPos();
		   	 	GL10 gl = MG_DRAW_DRIVER.gl;
		   	 	gl.glVertexPointer(2, GL10.GL_FIXED, 0, vtxPos);
				gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texPos);
				
				bindTexture(vertex.getTexture().getTextureID());
				gl.glLoadIdentity();
				
				if(isScaleEnable())
					gl.glScalef(scaleX, scaleY, 1.0f);
				
				gl.glTranslatex(addx << 16,addy << 16,0);
				// first = drawfrom*VertexInRect and count = drawto*VertexInRect, so drawto is a
				// number of rects, not an end index.
				gl.glDrawArrays(GL10.GL_TRIANGLES, drawfrom * MG_VERTEX.VertexInRect, drawto * MG_VERTEX.VertexInRect);
	    } catch(Exception e){
	        MG_LOG.Print("MG_DRAW_DRIVER: RenderVertex: Error: " + e.getMessage());
	            return false;
	    }    
	    return true;
    }
    
    public static boolean RenderVertexFlip(MG_VERTEX vertex,int drawfrom,int drawto,int addx,int addy) {
    	
	     try{ 
	    	 	MG_TEXTURE tex = vertex.getTexture();
	    	 	int i = 0;
	    	 	// Draws drawto rects one at a time, starting at rect drawfrom. Each rect's
	    	 	// position/size and source rect come from the vertex object and go through
	    	 	// drawSpriteFlipH.
	    	 	while(i < drawto) {
	    	 		int scinfo[] = vertex.getRectVertexPos(drawfrom);
	    	 		int tcinfo[] = vertex.getRectTexturePos(drawfrom);
	    	 		drawSpriteFlipH(tex,addx + scinfo[0],addy + scinfo[1],scinfo[2],scinfo[3],tcinfo[0],tcinfo[1],tcinfo[2],tcinfo[3],false);
		        	drawfrom++;
		        	i++;
	    	 	}
	    	} catch(Exception e){
	    	    MG_LOG.Print("MG_DRAW_DRIVER: RenderVertex: Error: " + e.getMessage());
	    	        return false;
	    	}    
	    	return true;
    }
    
    public static boolean RenderVertex(MG_VERTEX vertex,int drawfrom,int drawto,int addx,int addy,int centerx,int centery,int angle) {
     	
     try{ 
    	 IntBuffer texPos = vertex.getTexturePos();
    	 IntBuffer vtxPos = vertex.getVertexPos();
    	 GL10 gl = MG_DRAW_DRIVER.gl;
    	 gl.glVertexPointer(2, GL10.GL_FIXED, 0, vtxPos);
		 gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texPos);
			
			bindTexture(vertex.getTexture().getTextureID());
			gl.glLoadIdentity();
			if(isScaleEnable())
				gl.glScalef(scaleX, scaleY, 1.0f);
			drawfrom = drawfrom * MG_VERTEX.VertexInRect;
			
			gl.glTranslatex(addx << 16,addy << 16,0);
			// rotate around (centerx, centery)
			gl.glTranslatex(centerx << 16,centery << 16,0);
			gl.glRotatef((float)angle, 0, 0, 1);
			centerx = -centerx; 
			centery = -centery;
			gl.glTranslatex(centerx << 16,centery << 16,0);
			
			gl.glDrawArrays(GL10.GL_TRIANGLES, drawfrom, drawto * MG_VERTEX.VertexInRect);
		   
    } catch(Exception e){
        MG_LOG.Print("MG_DRAW_DRIVER: RenderVertex: Error: " + e.getMessage());
            return false;
    }    
    return true;
    }
    
    public static boolean RenderVertex(MG_VERTEX vertex,int drawfrom,int drawto,int addx,int addy,int centerx,int centery,int scalex,int scaley,int angle) {
    	
	    try{ 
	   		IntBuffer texPos = vertex.getTexturePos();
	    	IntBuffer vtxPos = vertex.getVertexPos();
	   		GL10 gl = MG_DRAW_DRIVER.gl;
	   		gl.glVertexPointer(2, GL10.GL_FIXED, 0, vtxPos);
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texPos);
				
			bindTexture(vertex.getTexture().getTextureID());
			gl.glLoadIdentity();
			if(isScaleEnable())
				gl.glScalef(MG_DRAW_DRIVER.scaleX, MG_DRAW_DRIVER.scaleY, 1.0f);
			drawfrom = drawfrom * MG_VERTEX.VertexInRect;
				
			gl.glTranslatex(addx << 16,addy << 16,0);
			// rotate around (centerx, centery)
			gl.glTranslatex(centerx << 16,centery << 16,0);
			gl.glRotatef((float)angle, 0, 0, 1);
			centerx = -centerx; 
			centery = -centery;
			gl.glTranslatex(centerx << 16,centery << 16,0);
			// scalex and scaley are 16.16 fixed point (65536 = 1.0). Because this is the last
			// matrix call, it scales vertex coordinates about their own origin before the
			// rotation.
			gl.glScalex(scalex, scaley, 1);
			gl.glDrawArrays(GL10.GL_TRIANGLES, drawfrom, drawto * MG_VERTEX.VertexInRect);
			   
	    } catch(Exception e){
	        MG_LOG.Print("MG_DRAW_DRIVER: RenderVertex: Error: " + e.getMessage());
	            return false;
	    }    
	    return true;
	    }

    public static boolean RenderPixelBuffer(int[] buffer,int destx,int desty) {    
        return true;
    }
    

    public static boolean RenderTextTT(String text,int x,int y,int color) {    
        return true;
    }
    
    

    public static GL10 getGL() {
        return gl;
    }

    public static void setGL(GL10 aContext) {
        gl = aContext;
        currentTexture = -1;
    }

	public static MG_ABSTRACT_ENGINE getEngine() {
		return engine;
	}

	public static void setEngine(MG_ABSTRACT_ENGINE engine) {
		MG_DRAW_DRIVER.engine = engine;
	}

	public static MG_PIXELBUFFER getScreenbuffer() {
		return screenbuffer;
	}

	public static void setScreenbuffer(MG_PIXELBUFFER screenbuffer) {
		MG_DRAW_DRIVER.screenbuffer = screenbuffer;
	}

	public static float getScaleX() {
		return scaleX;
	}

	public static float getScaleY() {
		return scaleY;
	}

	public static void setScale(float bX,float bY) {
		MG_DRAW_DRIVER.scaleX = bX;
		MG_DRAW_DRIVER.scaleY = bY;
	}

	public static boolean isScaleEnable() {
		return useScale;
	}

	public static void scaleEnable(boolean bUseScale) {
		MG_DRAW_DRIVER.useScale = bUseScale;
	}
	

    public static boolean SetClipRect(int x,int y,int width,int height){
        // scale the rect to real screen pixels; the scissor origin is bottom-left
    	try{
            float sx,sy;
            
            // With scaling on, the user scale maps view units to pixels. Otherwise the ratio of
            // real to view size does that.
            if(isScaleEnable()) {
            	sx = getScaleX();
            }
            else {
            	sx = (float)mainView.getRealWidth() / (float)mainView.getWidth();
            }
            
            if(isScaleEnable()) {
            	sy = getScaleY();
            }
            else {
            	sy = (float)mainView.getRealHeight() / (float)mainView.getHeight();
            }
            
            // Example without scaling: view 480x320 on a 960x640 surface gives factor 2, so rect
            // (10,20,100,50) becomes (20,40,200,100) and the scissor y is 640 - (40+100) = 500.
            x = (int)((float)x * sx);
            width = (int)((float)width * sx);
            
            y = (int)((float)y * sy);
            height = (int)((float)height * sy);
            
            gl.glScissor(x, (mainView.getRealHeight() - (y + height)), width, height);
        } catch(Exception e){
            MG_LOG.Print("MG_DRAW_DRIVER: SetClipRect: Error: " + e.getMessage());
            return false;
        }   
        return true;
    }

    
    public static boolean SetTransparent(int TransparentVal){
        // Percent to 0..1: 50 gives 0.5. All four channels take the same value, so RGB is dimmed
        // along with alpha.
        float value = TransparentVal/100.0f;
        gl.glColor4f(value,value, value, value);
        return true; 
    }
    
    public static boolean SetRGBA(int Red,int Green,int Blue,int transparent){
        // Each byte value becomes a 16.16 component. 255 gives 255*256+255 = 65535, about 1.0, and
        // 0 gives 255/65536, about 0.004.
        gl.glColor4x((Red << 8) + 0xff,(Green << 8) + 0xff, (Blue << 8) + 0xff, (transparent << 8) + 0xff);
        return true;
    }  
    
    public static boolean SetBlendFunc(int srcblend,int dstblend){
    	gl.glBlendFunc(srcblend,dstblend);
	    return true;
	}  
    
    public static boolean RenderTexture(MG_TEXTURE texttexture,int textureX,int textureY,int width,int height,int Expx,int Expy){    
       try{
    	   // The source rect is drawn at its own size, with the texture V axis flipped against the
    	   // unflipped overload.
    	   drawSprite(texttexture,Expx,Expy,width,height,textureX,textureY,width,height,true);       	
        } catch(Exception e){
            MG_LOG.Print("MG_DRAW_DRIVER: RenderTexture: Error: " + e.getMessage());
            return false;
        }       
        return true;
    }   
    
    public static boolean RenderTexture(MG_TEXTURE texttexture,int textureX,int textureY,int width,int height,int Expx,int Expy,int expWidth,int expHeight){    
       try{
    	   drawSprite(texttexture,Expx,Expy,expWidth,expHeight,textureX,textureY,width,height,false);       	
        } catch(Exception e){
            MG_LOG.Print("MG_DRAW_DRIVER: RenderTexture: Error: " + e.getMessage());
            return false;
        }       
        return true;
    }   
    
    public static boolean RenderTexture(MG_TEXTURE texttexture,int textureX,int textureY,int width,int height,int Expx,int Expy,int expWidth,int expHeight,boolean bFlip){    
        try{
     	   drawSprite(texttexture,Expx,Expy,expWidth,expHeight,textureX,textureY,width,height,bFlip);       	
         } catch(Exception e){
             MG_LOG.Print("MG_DRAW_DRIVER: RenderTexture: Error: " + e.getMessage());
             return false;
         }       
         return true;
     }   
    
    public static boolean RenderTexture(MG_TEXTURE texttexture,int textureX,int textureY,int width,int height,int Expx,int Expy,int expWidth,int expHeight,int angle){    
        try{
     	   // Centered and rotated by angle degrees, with Expx,Expy as the sprite's center.
     	   drawSprite(texttexture,Expx,Expy,expWidth,expHeight,textureX,textureY,width,height,angle);       	
         } catch(Exception e){
             MG_LOG.Print("MG_DRAW_DRIVER: RenderTexture: Error: " + e.getMessage());
             return false;
         }       
         return true;
     } 
}
