/*
 * Allocates a direct, native-order buffer of size ints (four bytes each), exposed as an IntBuffer
 * positioned at 0.
 */
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class MG_PIXELBUFFER {
	private IntBuffer pixels;
	public MG_PIXELBUFFER(int size) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size<<2);
		byteBuffer.order(ByteOrder.nativeOrder());
        pixels = byteBuffer.asIntBuffer();
        ((Buffer) pixels).position(0);
	}
	
	public Object getBuffer(){
		return pixels;
	}
	
	public int size(){
		return pixels.capacity();
	}
}
