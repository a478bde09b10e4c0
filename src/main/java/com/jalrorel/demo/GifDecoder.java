/*
 * Decodes a GIF stream into a list of full-canvas frames. decode reads the header, logical screen
 * and global color table, then walks the blocks. Graphic-control extensions set the disposal,
 * transparency and delay for the next image, and NETSCAPE2.0 sets the loop count. Each image is
 * LZW-decoded to color indices, composed over the previous canvas and stored as a FrameCache with
 * its delay. status records errors: 0 for none, 1 for bad or short data, 2 for a null stream.
 * frameCount is set only when decode ends, so getFrame and getDelay return nothing while decoding
 * runs, whether synchronous or through decodeAsync.
 */
package com.jalrorel.demo;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class GifDecoder extends Thread {

	private int width;
	private int height;
	private int[] globalTable;
	/**
	 * Table used for the current image: the local one if present, otherwise the global one.
	 */
	private int[] activeTable;
	private boolean hasGlobalTable;
	private int globalTableSize;
	private int bgIndex;
	private int bgColor;
	private byte[] pixelIndices;
	private InputStream in;
	private int status;
	private int transparentIndex;
	private int localTableSize;
	private boolean interlaced;
	private int delay = 0;
	private int[] localTable;
	private boolean transparency = false;
	private int prevDisposal = 0;
	private int disposal = 0;
	private int frameY;
	private int frameX;
	private int frameW;
	private int frameH;
	private boolean hasLocalTable;
	/**
	 * GIF sub-blocks hold at most 255 data bytes, so 256 bytes always fit one.
	 */
	private byte[] block = new byte[256];
	private int prevX;
	private int prevY;
	private int prevW;
	private int prevH;
	private int prevBgColor;
	/**
	 * These three are the LZW dictionary and output stack, sized for 4096 codes because GIF codes
	 * are at most 12 bits wide.
	 */
	private short[] prefixTable;
	private byte[] suffixTable;
	private byte[] pixelStack;
	private final Vector frames = new Vector();
	private Object frameBitmap;
	private Object prevBitmap;
	private int blockSize = 0;
	private int frameCount = 0;
	private int frameIndex = 0;
	private int imageWidth = -1;
	private int imageHeight = -1;
	/**
	 * Set only by decodeAsync; when non-null, readImage drops each composed bitmap after caching
	 * it.
	 */
	private InputStream inputStream = null;
	private String cacheName = null;
	private int loopCount = 1;

	/**
	 * Starts from the last composed canvas if one is still held, applies the previous frame's
	 * disposal, then draws the current indices. Table colors always have alpha 0xFF, so the
	 * skipped value 0 is only the zeroed transparent entry or an unfilled slot.
	 */
	private void composeFrame() {
		int[] frame = new int[this.width * this.height];
		if (this.frameBitmap != null)
			((Bitmap) this.frameBitmap).getPixels(frame, 0, this.width, 0, 0,
					this.width, this.height);
		// apply the disposal method of the previous frame
		if (this.prevDisposal > 0) {
			// Disposal 3 restores an earlier frame from the list; for example, frameIndex 5 gives
			// index 3, which is decremented to 2, so frame 2 is loaded and evicted again after
			// use.
			if (this.prevDisposal == 3) {
				int index = this.frameIndex - 2;
				if (index > 0) {
					--index;
					FrameCache cache = (index < this.frames.size()) ? ((GifFrame) this.frames
							.elementAt(index)).image : null;
					if (cache != null) {
						cache.loadBitmap();
						this.prevBitmap = cache.getBitmap();
						cache.evict();
					} else
						this.prevBitmap = null;
				} else {
					this.prevBitmap = null;
				}
			}
			if (this.prevBitmap != null) {
				int[] pixels = new int[this.width * this.height];
				((Bitmap) this.prevBitmap).getPixels(pixels, 0, this.width, 0,
						0, this.width, this.height);
				System.arraycopy(pixels, 0, frame, 0, this.width * this.height);
				// Disposal 2 clears the previous frame's rectangle, clipped to the canvas, to the
				// previous background color, or to transparent 0 when the current frame uses
				// transparency.
				if (this.prevDisposal == 2) {
					int color = !this.transparency ? this.prevBgColor : 0;
					int startX = Math.max(this.prevX, 0);
					int startY = Math.max(this.prevY, 0);
					int endX = Math.min(this.prevX + this.prevW, this.width);
					int endY = Math.min(this.prevY + this.prevH, this.height);
					for (int y = startY; y < endY; ++y) {
						int row = y * this.width;
						for (int x = startX; x < endX; ++x) {
							frame[row + x] = color;
						}
					}
				}
			}
		}
		// Interlaced rows are stored in four passes: every 8th row from 0, every 8th from 4, every
		// 4th from 2, every 2nd from 1. With frameH 10 the source lines land on rows
		// 0,8,4,2,6,1,3,5,7,9.
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int line = 0; line < this.frameH; ++line) {
			int k;
			if (this.interlaced) {
				if (iline >= this.frameH) {
					++pass;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
					}
				}
				k = iline;
				iline += inc;
			} else {
				k = line;
			}
			k += this.frameY;
			// Rows below the canvas are skipped, and dlim clips the right edge to the canvas
			// width; sx indexes the source line at line*frameW.
			if (k < this.height) {
				int j = k * this.width;
				int dx = j + this.frameX;
				int dlim = this.frameW + dx;
				if (this.width + j < dlim)
					dlim = j + this.width;
				for (int sx = line * this.frameW; dx < dlim; ++dx, ++sx) {
					int index = this.pixelIndices[sx] & 0xFF;
					int c = this.activeTable[index];
					if (c != 0)
						frame[dx] = c;
				}
			}
		}
		this.frameBitmap = Bitmap.createBitmap(frame, this.width, this.height,
				Bitmap.Config.ARGB_8888);
	}

	// LZW decompression of the current image's pixel indices
	private void decodeLzw() {
		int nullCode;
		int npix = this.frameW * this.frameH;
		int available;
		int code;
		int bi;
		int pi;
		int i;
		int top;
		int clear;
		int codeSize;
		int old_code;
		// Buffers are reused across frames and only grown when a frame needs more pixels.
		if ((this.pixelIndices == null) || (this.pixelIndices.length < npix)) {
			this.pixelIndices = new byte[npix];
		}
		if (this.prefixTable == null)
			this.prefixTable = new short[4096];
		if (this.suffixTable == null)
			this.suffixTable = new byte[4096];
		if (this.pixelStack == null)
			this.pixelStack = new byte[4097];
		// dataSize above 11 is rejected because the first code width is dataSize+1 and codes can't
		// exceed 12 bits. For dataSize 8: clear is 256, end is 257, first free code is 258, width
		// is 9 and the mask is 511.
		int dataSize = read();
		if ((dataSize < 0) || (dataSize > 11)) {
			this.status = 1;
			return;
		}
		clear = 1 << dataSize;
		nullCode = clear + 1;
		available = clear + 2;
		codeSize = dataSize + 1;
		code = (1 << codeSize) - 1;
		// Each root code decodes to its own index.
		for (i = 0; i < clear; ++i) {
			this.prefixTable[i] = 0;
			this.suffixTable[i] = (byte) i;
		}
		int datum = 0;
		int bits = 0;
		int count = 0;
		int first2 = 0;
		top = 0;
		pi = bi = 0;

		old_code = -1;

		for (i = 0; i < npix;) {
			int c;
			if (top == 0) {
				// Bytes are added to datum least significant first until a whole code is
				// available; count holds the bytes left in the current sub-block, and an empty or
				// failed block stops decoding.
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						if (count <= 0)
							break;
						bi = 0;
					}
					datum += (this.block[bi] & 255) << bits;
					bits += 8;
					++bi;
					--count;
					continue;
				}
				c = datum & code;
				datum >>= codeSize;
				bits -= codeSize;
				// A code past the next free slot, or the end code, stops decoding; the remaining
				// pixels are zero-filled below.
				if ((c > available) || (c == nullCode))
					break;
				if (c == clear) {
					codeSize = dataSize + 1;
					code = (1 << codeSize) - 1;
					available = clear + 2;
					old_code = -1;
					continue;
				}
				// The first code after a clear has no predecessor, so it is output directly and no
				// dictionary entry is added.
				if (old_code == -1) {
					this.pixelStack[(top++)] = this.suffixTable[c];
					old_code = c;
					first2 = c;
					continue;
				}
				int in_code = c;
				// A code equal to the next free slot isn't defined yet; its string is the previous
				// string plus that string's first index.
				if (c == available) {
					this.pixelStack[(top++)] = (byte) first2;
					c = old_code;
				}
				// The chain is walked from the last index back to the root, so the stack holds the
				// string reversed and is popped one pixel per loop.
				while (c > clear) {
					this.pixelStack[(top++)] = this.suffixTable[c];
					c = this.prefixTable[c];
				}
				first2 = this.suffixTable[c] & 255;
				if (available >= 4096)
					break;
				this.pixelStack[(top++)] = (byte) first2;
				this.prefixTable[available] = (short) old_code;
				this.suffixTable[available] = (byte) first2;
				++available;
				// The code width grows when the next free code reaches a power of two: mask 511
				// and available 512 give 512&511 == 0, so the width becomes 10 and the mask 1023.
				if (((available & code) == 0) && (available < 4096)) {
					++codeSize;
					code += available;
				}
				old_code = in_code;
			}
			--top;
			this.pixelIndices[(pi++)] = this.pixelStack[top];

			++i;
		}

		for (i = pi; i < npix; ++i)
			this.pixelIndices[i] = 0;
	}

	private boolean hasError() {
		return this.status != 0;
	}

	/**
	 * Reads a length byte, then that many bytes, looping over partial reads. A short read sets
	 * status 1, and at end of stream the length is -1, so it returns 0.
	 */
	private int readBlock() {
		this.blockSize = read();
		int n = 0;
		if (this.blockSize > 0)
			try {
				while (n < this.blockSize) {
					int count = this.in.read(this.block, n, this.blockSize - n);
					if (count == -1)
						break;
					n += count;
				}
			} catch (IOException localIOException) {
			}
		if (n < this.blockSize)
			this.status = 1;
		return n;
	}

	/**
	 * Introducers: 33 is an extension, 44 is an image, 59 is the trailer, 0 is skipped. Anything
	 * else, including -1 at end of stream, sets status 1 and stops the loop.
	 */
	private void readFrames() {
		int code;
		boolean done = false;
		while ((!done) && (!hasError()))
			switch (read()) {
			case 0:
				break;
			case 33:
				code = read();
				switch (code) {
				// Extension label 249 is graphic control and 255 is application; other extensions
				// are skipped block by block.
				case 249:
					readGraphicControl();
					break;
				case 255:
					readBlock();
					String app = "";
					for (int i = 0; i < 11; ++i)
						app = app + (char) this.block[i];
					if (app.equals("NETSCAPE2.0"))
						readNetscapeExt();
					else
						skipBlocks();
					break;
				default:
					skipBlocks();
				}
				break;
			case 44:
				readImage();
				break;
			case 59:
				done = true;
				break;
			default:
				this.status = 1;
			}
	}

	/**
	 * Skips the block length, takes disposal from bits 2 to 4 (mask 28) and treats 0 as 1. The
	 * delay is given in hundredths of a second, so 5 becomes 50 ms. The final byte is the block
	 * terminator.
	 */
	private void readGraphicControl() {
		read();
		int packed = read();
		this.disposal = ((packed & 28) >> 2);
		if (this.disposal == 0)
			this.disposal = 1;
		this.transparency = ((packed & 0x1) != 0);
		this.delay = (readShort() * 10);
		this.transparentIndex = read();
		read();
	}

	private void readHeader() {
		String id = "";
		for (int i = 0; i < 6; ++i)
			id = id + (char) read();
		// Only the first three bytes of the six-byte signature are checked, so both GIF87a and
		// GIF89a pass.
		if (!id.startsWith("GIF"))
			this.status = 1;
		else {
			readLogicalScreen();
			if ((this.hasGlobalTable) && (!hasError())) {
				this.globalTable = readColorTable(this.globalTableSize);

				if (!hasError())
					this.bgColor = this.globalTable[this.bgIndex];
			}
		}
	}

	/**
	 * Flag bits: 0x80 marks a local table, 0x40 interlacing, and the low three bits give the size
	 * as 2 << n, so 7 gives 256 colors.
	 */
	private void readImage() {
		int savedColor = 0;
		this.frameX = readShort();
		this.frameY = readShort();
		this.frameW = readShort();
		this.frameH = readShort();
		int packed = read();
		this.hasLocalTable = ((packed & 0x80) != 0);
		this.interlaced = ((packed & 0x40) != 0);
		this.localTableSize = (2 << (packed & 0x7));
		if (this.hasLocalTable) {
			this.localTable = readColorTable(this.localTableSize);
			this.activeTable = this.localTable;
		} else {
			this.activeTable = this.globalTable;
			// With the global table, a background index equal to the transparent index makes the
			// background transparent.
			if (this.bgIndex == this.transparentIndex)
				this.bgColor = 0;
		}
		if (this.transparency && (this.activeTable != null)) {
			// The transparent entry is zeroed so composeFrame skips it, then restored after
			// composing because the global table is shared by later frames.
			savedColor = this.activeTable[this.transparentIndex];
			this.activeTable[this.transparentIndex] = 0;
		}
		if (this.activeTable == null)
			this.status = 1;
		if (!hasError()) {
			decodeLzw();
			skipBlocks();
			if (!hasError()) {
				composeFrame();
				// Frames are stored as cacheName plus the frame number and evicted at once, so
				// only uncached frames stay in memory.
				FrameCache cache = new FrameCache(this.frameBitmap,
						(this.cacheName == null) ? null : "" + this.cacheName
								+ this.frameIndex);
				cache.evict();
				this.frames.addElement(new GifFrame(cache, this.delay));
				++this.frameIndex;
				if ((this.imageWidth == -1) && (this.frameBitmap != null)) {
					this.imageWidth = ((Bitmap) this.frameBitmap).getWidth();
					this.imageHeight = ((Bitmap) this.frameBitmap).getHeight();
				}
				if (this.transparency)
					this.activeTable[this.transparentIndex] = savedColor;
				resetFrame();
				if (this.inputStream != null) {
					this.frameBitmap = null;
					Thread.yield();
				}
			}
		}
	}

	/**
	 * Reads the canvas size, the global table flag and size, and the background index, then skips
	 * the pixel aspect byte.
	 */
	private void readLogicalScreen() {
		this.width = readShort();
		this.height = readShort();
		int packed = read();
		this.hasGlobalTable = ((packed & 0x80) != 0);
		this.globalTableSize = (2 << (packed & 0x7));
		this.bgIndex = read();
		read();
	}

	private void readNetscapeExt() {
		do {
			readBlock();
			// A sub-block with id 1 holds the loop count as a little-endian 16-bit value.
			if (this.block[0] == 1)
				this.loopCount = ((this.block[1] & 0xFF) | ((this.block[2] & 0xFF) << 8));
		} while ((this.blockSize > 0) && (!hasError()));
	}

	private int readShort() {
		// Little-endian, since Java evaluates operands left to right and << binds tighter than |;
		// bytes 0x2C, 0x01 give 300.
		return read() | read() << 8;
	}

	/**
	 * Saves this frame's geometry and disposal for the next composeFrame and clears the per-image
	 * extension values, which apply to one image only.
	 */
	private void resetFrame() {
		this.prevDisposal = this.disposal;
		this.prevX = this.frameX;
		this.prevY = this.frameY;
		this.prevW = this.frameW;
		this.prevH = this.frameH;
		this.prevBitmap = this.frameBitmap;
		this.prevBgColor = this.bgColor;
		this.disposal = 0;
		this.transparency = false;
		this.delay = 0;
		this.localTable = null;
	}

	private void skipBlocks() {
		do {
			readBlock();
		} while ((this.blockSize > 0) && (!hasError()));
	}

	/**
	 * Always returns a 256-entry table so any 8-bit index stays in bounds, with unused slots 0 and
	 * used colors fully opaque; a short read returns null with status 1.
	 */
	private int[] readColorTable(int ncolors) {
		byte[] rgb = new byte[ncolors * 3];
		int pi = 0;
		int nbytes = 0;
		try {
			while (nbytes < rgb.length) {
				int count = this.in.read(rgb, nbytes, rgb.length - nbytes);
				if (count == -1)
					break;
				nbytes += count;
			}
		} catch (IOException localIOException) {
		}
		if (nbytes < rgb.length) {
			this.status = 1;
		} else {
			int[] tab = new int[256];
			for (int i = 0; i < ncolors; ++i) {
				int r = rgb[(pi++)] & 0xFF;
				int g = rgb[(pi++)] & 0xFF;
				int b = rgb[(pi++)] & 0xFF;
				tab[i] = (0xFF000000 | r << 16 | g << 8 | b);
			}
			return tab;
		}
		return null;
	}

	private void init() {
		this.status = 0;
		this.frameCount = 0;
		this.frameIndex = 0;
		this.globalTable = null;
		this.localTable = null;
	}

	/**
	 * Returns -1 at end of stream; an IOException sets status 1 and returns 0.
	 */
	private int read() {
		int curByte = 0;
		try {
			curByte = this.in.read();
		} catch (IOException localIOException) {
			this.status = 1;
		}
		return curByte;
	}

	/**
	 * Closes the stream in both the success and error cases, and publishes frameCount only here.
	 */
	public int decode(InputStream is, String cacheName) {
		this.cacheName = cacheName;
		init();
		if (is != null) {
			this.in = is;
			readHeader();
			if (!hasError()) {
				readFrames();
				if (this.frameIndex < 0)
					this.status = 1;
			}
			try {
				is.close();
			} catch (IOException localIOException1) {
			}
		} else {
			this.status = 2;
		}
		this.frameCount = this.frameIndex;
		return this.status;
	}

	/**
	 * Thread.start may be called only once, so each decoder can decode asynchronously only once.
	 */
	public void decodeAsync(InputStream is, String cacheName) {
		this.inputStream = is;
		this.cacheName = cacheName;
		start();
	}

	/**
	 * frameCount is zeroed first so getters return nothing while each frame's stored data is
	 * deleted.
	 */
	public void clear() {
		try {
			synchronized (this.frames) {
				this.frameCount = 0;
				for (int i = 0; i < this.frames.size(); ++i)
					((GifFrame) this.frames.elementAt(i)).image.clear();
				this.frames.removeAllElements();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns -1 for an out-of-range frame.
	 */
	public int getDelay(int n) {
		this.delay = -1;
		if ((n >= 0) && (n < this.frameCount))
			this.delay = ((GifFrame) this.frames.elementAt(n)).delay;
		return this.delay;
	}

	public FrameCache getFrame(int n) {
		return ((n >= 0) && (n < this.frameCount)) ? ((GifFrame) this.frames
				.elementAt(n)).image : null;
	}

	public int getFrameCount() {
		return this.frameCount;
	}

	public int getHeight() {
		return this.imageHeight;
	}

	public int getWidth() {
		return this.imageWidth;
	}

	public void run() {
		try {
			decode(this.inputStream, this.cacheName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
