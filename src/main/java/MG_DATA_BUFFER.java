/**
 * A little-endian binary reader and writer over a byte array. Reads advance ptr from offset.
 * setData(MG_DATA_BUFFER) makes a nested view that shares the parent's array, starts after a
 * 16-bit length prefix and moves the parent past the block. Arrays and strings carry an unsigned
 * 16-bit count, and a zero count reads back as null, or "" for strings. Writes past maxSize are
 * dropped without error.
 */
public class MG_DATA_BUFFER {
	protected byte[] data;
	/**
	 * Read cursor counted from offset, so the absolute index is offset + ptr.
	 */
	protected int ptr;
	/**
	 * Stays zero except for views made by setData(MG_DATA_BUFFER).
	 */
	protected int offset;
	public int size;
	protected int maxSize;

	public MG_DATA_BUFFER() {
	}

	public MG_DATA_BUFFER(byte[] data) {
		setData(data);
	}

	/**
	 * Starts empty; size grows as bytes are written, up to maxSize.
	 */
	public MG_DATA_BUFFER(int maxSize) {
		size = 0;
		data = new byte[maxSize];
		this.maxSize = maxSize;
	}

	public void setData(byte[] data) {
		this.data = data;
		ptr = 0;
		maxSize = size = data.length;
	}

	public void setData(MG_DATA_BUFFER data) {
		this.data = data.data;
		ptr = 0;
		// The prefix is unsigned, so a view holds at most 65535 bytes: bytes 0x10 0x01 give 272.
		// getPos runs after the prefix is read, so the view starts at the payload.
		maxSize = size = (int) data.readShort() & 0xffff;
		offset = data.getPos();
		// Skipping the payload makes the parent's next read follow the nested block.
		data.ptr += size;
	}

	/**
	 * Returns a copy of the size bytes starting at offset in the array; an empty buffer gives null
	 * rather than an empty array.
	 */
	public byte[] getData() {
		if (size == 0)
			return null;
		byte[] d = new byte[size];
		System.arraycopy(data, offset, d, 0, size);
		return d;
	}

	public int getPos() {
		return offset + ptr;
	}

	/**
	 * Out-of-range positions are silently ignored; the argument is relative to offset, which reads
	 * add.
	 */
	public void setPos(int ptr) {
		if (ptr < maxSize)
			this.ptr = ptr;
	}

	public int getSize() {
		return size;
	}

	public int read() {
		return (int) data[offset + (ptr++)] & 0xff;
	}

	public byte readByte() {
		return data[offset + (ptr++)];
	}

	public boolean readBoolean() {
		return read() == 0 ? false : true;
	}

	public short readShort() {
		// Low byte comes first: 0x34 then 0x12 gives 0x1234.
		return (short) (read() | (read() << 8));
	}

	public int readInt() {
		return read() | (read() << 8) | (read() << 16) | (read() << 24);
	}

	public long readLong() {
		// The fourth byte is widened to long before shifting, so 0xFF << 24 does not sign-extend
		// into the upper 32 bits.
		return (long) read() 			| (long) (read() << 8)
			  |(long) (read() << 16) 	| (long) ((long)read() << 24) 
			  |(long) ((long)read() << 32) 	| (long) ((long)read() << 40)
			  |(long) ((long)read() << 48)	| (long) ((long)read() << 56);
		
	}

	public byte[] readArray() {
		// The mask keeps counts from 32768 to 65535 positive.
		int s = (int) readShort() & 0xffff;
		if (s == 0)
			return null;
		byte[] d = new byte[s];
		for (int i = 0; i < s; i++) {
			d[i] = readByte();
		}
		return d;
	}

	public MG_DATA_BUFFER readDataBuffer() {
		MG_DATA_BUFFER d = new MG_DATA_BUFFER();
		d.setData(this);
		return d;
	}

	public short[] readShortArray() {
		int s = (int) readShort() & 0xffff;
		if (s == 0)
			return null;
		short[] d = new short[s];
		for (int i = 0; i < s; i++) {
			d[i] = readShort();
		}
		return d;
	}

	public int[] readIntArray() {
		int s = (int) readShort() & 0xffff;
		if (s == 0)
			return null;
		int[] d = new int[s];
		for (int i = 0; i < s; i++) {
			d[i] = readInt();
		}
		return d;
	}

	public String readString() {
		try {
			byte[] d = readArray();
			if (d == null)
				return "";
			return new String(d, "UTF-8");
		} catch (java.io.UnsupportedEncodingException uee) {
			return null;
		}
	}

	public void write(byte b) {
		// Once ptr reaches maxSize, bytes are ignored; size records the highest position written.
		if (ptr < maxSize) {
			data[ptr++] = b;
			if (ptr > size)
				size = ptr;
		}
	}

	public void write(boolean b) {
		if (b)
			write((byte) 1);
		else
			write((byte) 0);
	}

	public void write(short s) {
		write((byte) (s & 0xff));
		write((byte) ((s >> 8) & 0xff));
	}

	public void write(int i) {
		write((byte) (i & 0xff));
		write((byte) ((i >> 8) & 0xff));
		write((byte) ((i >> 16) & 0xff));
		write((byte) ((i >> 24) & 0xff));
	}

	public void write(long i) {
		write((byte) (i & 0xff));
		write((byte) ((i >> 8) & 0xff));
		write((byte) ((i >> 16) & 0xff));
		write((byte) ((i >> 24) & 0xff));
		write((byte) ((i >> 32) & 0xff));
		write((byte) ((i >> 40) & 0xff));
		write((byte) ((i >> 48) & 0xff));
		write((byte) ((i >> 56) & 0xff));		
	}
	
	/**
	 * Unlike write(byte[]), there is no length prefix, and null writes nothing.
	 */
	public void writeRaw(byte[] b) {
		if(b == null)
			return;
		for (int i = 0; i < b.length; i++)
			write(b[i]);
	}

	public void write(byte[] b) {
		if(b == null) {
			write((short) 0);
			return;
		}
		// The reader masks this count with 0xffff, so lengths up to 65535 round-trip.
		write((short) b.length);
		for (int i = 0; i < b.length; i++)
			write(b[i]);
	}

	public void write(short[] s) {
		if (s == null) {
			write((short) 0);
			return;
		}
		write((short) s.length);
		for (int i = 0; i < s.length; i++)
			write(s[i]);
	}

	public void write(int[] s) {
		if (s == null) {
			write((short) 0);
			return;
		}
		write((short) s.length);
		for (int i = 0; i < s.length; i++)
			write(s[i]);
	}

	/**
	 * Written as length-prefixed UTF-8, the form readString decodes.
	 */
	public void write(String s) {
		try {
			write(s.getBytes("UTF-8"));
		}
		catch(java.io.UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
	}
}
