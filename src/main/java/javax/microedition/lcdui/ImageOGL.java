/*
 * Pairs an Image bitmap with a GraphicsOGL.TextureInfo: init wraps the loaded bitmap, caches its
 * size, sets bUpdated and registers the texture in the shared activeTextures list. finalize queues
 * the texture for deletion, unregisters it and recycles the bitmap. getGraphics returns a
 * GraphicsImageOGL that raises bUpdated after drawing.
 */
package javax.microedition.lcdui;

class ImageOGL extends Image {
    @SuppressWarnings("unused")
    private static int activeImagesCnt = 0;
    
    protected int width = 0;
    protected int height = 0;
    protected int texWidth = 0;
    protected int texHeight = 0;
    protected GraphicsOGL.TextureInfo textureInfo = null;
    protected boolean bUpdated = false;
   
    protected ImageOGL(){
        super();
    }
    
    /**
     * Must run after super.init() has produced the bitmap, which every following line reads.
     */
    protected final void init(){
        super.init();
        
        textureInfo = new GraphicsOGL.TextureInfo(0, bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bUpdated = true;

        // Both blocks lock the shared list because finalize runs on the garbage collector's
        // finalizer thread.
        synchronized(GraphicsOGL.activeTextures){
            GraphicsOGL.activeTextures.addElement(textureInfo);
        }
    }
    
    protected void finalize(){
        if(textureInfo != null){
            synchronized(GraphicsOGL.activeTextures){
                GraphicsOGL.queueTextureToDelete(textureInfo);
                GraphicsOGL.activeTextures.removeElement(textureInfo);
            }
        }
        
        if(bitmap != null){
            try {
                bitmap.recycle(); // to clear the data in native space
                bitmap = null;
            } catch(Exception e){
            }
        }
    }
    
    public String toString(){
        if(textureInfo == null) return "null";
        return "'" + filename + "': texID=" + textureInfo.textureID + " bitmap=" + textureInfo.textureBitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
    
    protected boolean reloadBitmap(){
        // bUpdated is raised only when the inherited reload reports success.
        if(super.reloadBitmap()){
            bUpdated = true;
            return true;
        }
    
        return false;
    }
    
    public Graphics getGraphics() {
        // Created on first use and reused, so every caller shares one graphics object and its clip
        // and transform state.
        if(graphics == null)
            graphics = new GraphicsImageOGL(this);
        
        return graphics;
    }
}
