/*
 * Fills a range of a pixel buffer with one int value, copying through a shared 128-int staging
 * array.
 */
import java.nio.Buffer;
import java.nio.IntBuffer;

public class MG_PIXELEFFECTS {
	private static final int MG_BUFFERSIZE = 128;
	private static int[] buf = new int[MG_BUFFERSIZE];
	
	/**
	 * Example: size 300 gives two bulk puts of 128 and one of 44. offset plus size must fit the
	 * buffer's capacity, and the position returns to 0 afterwards.
	 */
	public static void fill(MG_PIXELBUFFER buffer, int offset, int size, int value){
		IntBuffer b = (IntBuffer)buffer.getBuffer();
		((Buffer) b).position(offset);
		int s = 0;
		int[] a = buf;
		int length = a.length;
		if (size>length) {
			s = size/length;
			size = size%length;
			for (int t = 0; t < length; t++) {
				a[t] = value;
			}
			if (s>0) {
				for (int t = 0; t < s; t++) {
					b.put(a, 0, length);
				}
			}
			if (size>0) {
				b.put(a, 0, size);
			}
		} else {
			for (int t = 0; t < size; t++) {
				b.put(value);
			}
		}
		((Buffer) b).position(0);
	}
	
	public static void fill(MG_PIXELBUFFER buffer, int value){
		fill(buffer, 0, buffer.size(), value);
	}
}
