/*
 * Builds textured rectangles, each as two triangles of six vertices, in two parallel direct
 * IntBuffers of 16.16 fixed-point values: screen positions and normalized texture coordinates.
 * Plain int copies of each rectangle are kept for lookup. setTexture must run before any texture
 * rectangle is set, since its width and height divide the texel coordinates. AddRect appends at
 * the next free slot, while addRect and setRect can overwrite any slot.
 */
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class MG_VERTEX {
    private MG_TEXTURE Texture;
    private IntBuffer TexturePos;
    public static int VertexInRect = 6;
    public int VertextCount = 0;
    public int CurVertexPos = 0;
    private IntBuffer VertexPos;
    private int tW;
    private int tH;
    private int[][] vertexPosArray;
    private int[][] texturePosArray;

    public MG_VERTEX(int count) {
        // Six vertices of two ints (8 bytes) each per rect, so count 10 gives 480 bytes, or 120
        // ints per buffer, in native byte order.
        int size = (VertexInRect * count) << 3;
        ByteBuffer vbb = ByteBuffer.allocateDirect(size);
        vbb.order(ByteOrder.nativeOrder());
        this.VertexPos = vbb.asIntBuffer();
        ByteBuffer tbb = ByteBuffer.allocateDirect(size);
        tbb.order(ByteOrder.nativeOrder());
        this.TexturePos = tbb.asIntBuffer();
        this.vertexPosArray = (int[][]) Array.newInstance(Integer.TYPE, count, 4);
        this.texturePosArray = (int[][]) Array.newInstance(Integer.TYPE, count, 4);
    }

    public void addRect(int id, int x, int y, int w, int h, int tx, int ty, int tw, int th) {
        setRect(id, x, y, w, h);
        setTextureRect(id, tx, ty, tw, th);
    }

    /**
     * Writes 12 ints at offset 12*id: triangles (x1,y1),(x1,y2),(x2,y2) and
     * (x1,y1),(x2,y2),(x2,y1), where y1 is the bottom edge y+h. For x=10, x1 is 10<<16 = 655360.
     * Position goes back to 0 so the buffer reads from its start.
     */
    public void setRect(int id, int x, int y, int w, int h) {
        int[] arr = this.vertexPosArray[id];
        arr[0] = x;
        arr[1] = y;
        arr[2] = w;
        arr[3] = h;
        int x1 = x << 16;
        int y1 = (y + h) << 16;
        int x2 = (x + w) << 16;
        int y2 = y << 16;
        this.VertexPos.position(VertexInRect * id * 2);
        this.VertexPos.put(x1);
        this.VertexPos.put(y1);
        this.VertexPos.put(x1);
        this.VertexPos.put(y2);
        this.VertexPos.put(x2);
        this.VertexPos.put(y2);
        this.VertexPos.put(x1);
        this.VertexPos.put(y1);
        this.VertexPos.put(x2);
        this.VertexPos.put(y2);
        this.VertexPos.put(x2);
        this.VertexPos.put(y1);
        this.VertexPos.position(0);
    }

    public void setTextureRect(int id, int x, int y, int w, int h) {
        int[] arr = this.texturePosArray[id];
        arr[0] = x;
        arr[1] = y;
        arr[2] = w;
        arr[3] = h;
        // Texel coordinates become fractions of the texture size in 16.16; x=64 on a texture 256
        // wide gives 16384, which is 0.25. y1 again takes the bottom edge, matching the vertex
        // order.
        int x1 = (int) (65536.0f * ((float) x / this.tW));
        int y2 = (int) (65536.0f * ((float) y / this.tH));
        int cw = w + x;
        int ch = h + y;
        int x2 = (int) (65536.0f * ((float) cw / this.tW));
        int y1 = (int) (65536.0f * ((float) ch / this.tH));
        this.TexturePos.position(VertexInRect * id * 2);
        this.TexturePos.put(x1);
        this.TexturePos.put(y1);
        this.TexturePos.put(x1);
        this.TexturePos.put(y2);
        this.TexturePos.put(x2);
        this.TexturePos.put(y2);
        this.TexturePos.put(x1);
        this.TexturePos.put(y1);
        this.TexturePos.put(x2);
        this.TexturePos.put(y2);
        this.TexturePos.put(x2);
        this.TexturePos.put(y1);
        this.TexturePos.position(0);
    }

    /**
     * A failure logs, prints the stack trace and ends the process. CurVertexPos advances 12 ints
     * per rect.
     */
    public boolean AddRect(int x, int y, int w, int h, int tx, int ty, int tw, int th) {
        try {
            addRect(this.VertextCount, x, y, w, h, tx, ty, tw, th);
            this.VertextCount++;
            this.CurVertexPos += VertexInRect * 2;
            return true;
        } catch (Exception e) {
            MG_LOG.Print("MG_VERTEX: AddRect: Error: " + e.getMessage());
            e.printStackTrace();
            System.exit(0);
            return false;
        }
    }

    /**
     * Returns the stored array itself; changing it does not update the buffers.
     */
    public int[] getRectVertexPos(int id) {
        return this.vertexPosArray[id];
    }

    /**
     * Copies four values, so rect needs a length of at least 4.
     */
    public void getRectVertexPos(int id, int[] rect) {
        int[] arr = this.vertexPosArray[id];
        System.arraycopy(arr, 0, rect, 0, 4);
    }

    public int[] getRectTexturePos(int id) {
        return this.texturePosArray[id];
    }

    public void getRectTexturePos(int id, int[] rect) {
        int[] arr = this.texturePosArray[id];
        System.arraycopy(arr, 0, rect, 0, 4);
    }

    public IntBuffer getVertexPos() {
        return this.VertexPos;
    }

    public void setVertexPos(IntBuffer vertexPos) {
        this.VertexPos = vertexPos;
    }

    public int getVertextCount() {
        return this.VertextCount;
    }

    public void setVertextCount(int vertextCount) {
        this.VertextCount = vertextCount;
    }

    public int getCurVertexPos() {
        return this.CurVertexPos;
    }

    public void setCurVertexPos(int curVertexPos) {
        this.CurVertexPos = curVertexPos;
    }

    public static int getVertexInRect() {
        return VertexInRect;
    }

    public static void setVertexInRect(int vertexInRect) {
        VertexInRect = vertexInRect;
    }

    public IntBuffer getTexturePos() {
        return this.TexturePos;
    }

    public void setTexturePos(IntBuffer texturePos) {
        this.TexturePos = texturePos;
    }

    public MG_TEXTURE getTexture() {
        return this.Texture;
    }

    /**
     * texture must not be null; rectangles already set are not recomputed with the new size.
     */
    public void setTexture(MG_TEXTURE texture) {
        this.Texture = texture;
        this.tW = texture.getWidth();
        this.tH = texture.getHeight();
    }
}
