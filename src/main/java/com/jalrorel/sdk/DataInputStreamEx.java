/*
 * Extends DataInputStream with readers for the formats DataOutputStreamEx writes: length-prefixed
 * arrays, bit-packed booleans, XInt values and XOR-hex encoded strings. Each array is preceded by
 * a count read through readSize, a four-byte int while SIZE_TYPE_BYTE is false, so both streams
 * must agree on that setting. Helpers also copy the rest of the stream into a byte array or
 * another stream and read a single text line.
 */
package com.jalrorel.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataInputStreamEx extends DataInputStream {
    /**
     * Marker that DataOutputStreamEx.writeXUTF writes in place of null; readXUTF turns it back
     * into null.
     */
    static final String STR_NULL = "_1dRe3seTv3_";

    /**
     * Sets the width of array counts for both streams: one unsigned byte, at most 255, when true,
     * and a big-endian int when false.
     */
    static final boolean SIZE_TYPE_BYTE = false;

    public DataInputStreamEx(InputStream in) {
        super(in);
    }

    public final byte[] readStreamToEnd() throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int iread;
        while ((iread = read(buffer)) != -1) {
            baos.write(buffer, 0, iread);
        }
        return baos.toByteArray();
    }

    /**
     * Reads bytes up to a CR or LF, turning each byte directly into a char, and consumes the byte
     * after a CR so a CRLF pair ends one line. At end of stream any collected text is returned;
     * with nothing collected the EOFException is rethrown, while an empty line between terminators
     * gives an empty string.
     */
    public final String readLineToEnd() throws IOException {
        StringBuffer sb = new StringBuffer();
        EOFException eofe = null;
        int i;
        try {
            do {
                i = readByte();
                if (i == '\r' || i == '\n') {
                    break;
                }
                sb.append((char) i);
            } while (true);
            if (i == '\r') {
                readByte();
            }
        } catch (EOFException e) {
            eofe = e;
        }
        if (sb.length() > 0) {
            return sb.toString();
        } else if (eofe != null) {
            throw eofe;
        }
        return "";
    }

    public final boolean[] readBooleans() throws IOException {
        int size = readSize();
        boolean[] res = new boolean[size];
        if (size > 0) {
            // Booleans are packed eight per byte, lowest bit first, so the byte count is size
            // divided by 8, rounded up; for example 10 booleans take 2 bytes, and bit 0 of the
            // second byte holds element 8.
            byte buf[] = new byte[size / 8 + ((size % 8) > 0 ? 1 : 0)];
            readFully(buf);
            for (int idx = 0, n = 0, b = 0; idx < size; idx++) {
                res[idx] = (buf[b] >> n & 0x01) == 1;
                n++;
                if (n > 7) {
                    b++;
                    n = 0;
                }
            }
        }
        return res;
    }

    /**
     * dst must have at least as many elements as the stored count; its later elements are left
     * unchanged.
     */
    public final void readBooleans(boolean[] dst) throws IOException {
        boolean[] src = readBooleans();
        for (int idx = 0; idx < src.length; idx++) {
            dst[idx] = src[idx];
        }
    }

    public final byte[] readBytes() throws IOException {
        int size = readSize();
        byte[] res = new byte[size];
        for (int idx = 0; idx < size; idx++) {
            res[idx] = readByte();
        }
        return res;
    }

    public final void readBytes(byte[] dst) throws IOException {
        byte[] src = readBytes();
        for (int idx = 0; idx < src.length; idx++) {
            dst[idx] = src[idx];
        }
    }

    public final int[] readInts() throws IOException {
        int size = readSize();
        int[] res = new int[size];
        for (int idx = 0; idx < size; idx++) {
            res[idx] = readInt();
        }
        return res;
    }

    public final void readInts(int[] dst) throws IOException {
        int[] src = readInts();
        for (int idx = 0; idx < src.length; idx++) {
            dst[idx] = src[idx];
        }
    }

    public final long[] readLongs() throws IOException {
        int size = readSize();
        long[] res = new long[size];
        for (int idx = 0; idx < size; idx++) {
            res[idx] = readLong();
        }
        return res;
    }

    public final void readLongs(long[] dst) throws IOException {
        long[] src = readLongs();
        for (int idx = 0; idx < src.length; idx++) {
            dst[idx] = src[idx];
        }
    }

    public final float[] readFloats() throws IOException {
        int size = readSize();
        float[] res = new float[size];
        for (int idx = 0; idx < size; idx++) {
            res[idx] = readFloat();
        }
        return res;
    }

    public final void readFloats(float[] dst) throws IOException {
        float[] src = readFloats();
        for (int idx = 0; idx < src.length; idx++) {
            dst[idx] = src[idx];
        }
    }

    public final XInt[] readXInts() throws IOException {
        int size = readSize();
        XInt[] res = XInt.createArray(size, 0);
        for (int idx = 0; idx < res.length; idx++) {
            res[idx].readFrom(this);
        }
        return res;
    }

    /**
     * Puts the newly read XInt objects into dst instead of reading into the objects already there.
     */
    public final void readXInts(XInt[] dst) throws IOException {
        XInt[] src = readXInts();
        for (int idx = 0; idx < src.length; idx++) {
            dst[idx] = src[idx];
        }
    }

    public final XInt readXInt() throws IOException {
        XInt v = new XInt(0);
        v.readFrom(this);
        return v;
    }

    public final void readXInt(XInt dst) throws IOException {
        dst.readFrom(this);
    }

    public final String readXUTF() throws IOException {
        // The value is stored as UTF hex text, which Utils.hexToBytes turns back into bytes using
        // HCLib.XOR_KEY before the bytes become a String.
        String res = Utils.utfBytes2String(Utils.hexToBytes(readUTF(), HCLib.XOR_KEY.get(), false), false);
        if (STR_NULL.equals(res)) {
            res = null;
        }
        return res;
    }

    public final String[] readXUTFs() throws IOException {
        int size = readSize();
        String[] res = new String[size];
        for (int idx = 0; idx < size; idx++) {
            res[idx] = readXUTF();
        }
        return res;
    }

    public final void readXUTFs(String[] dst) throws IOException {
        String[] src = readXUTFs();
        for (int idx = 0; idx < src.length; idx++) {
            dst[idx] = src[idx];
        }
    }

    /**
     * Returns the number of bytes copied up to end of stream; dst is neither flushed nor closed
     * here.
     */
    public final int copy(OutputStream dst) throws IOException {
        byte[] buffer = new byte[2048];
        int iread, total = 0;
        while ((iread = read(buffer)) != -1) {
            total += iread;
            dst.write(buffer, 0, iread);
        }
        return total;
    }

    private final int readSize() throws IOException {
        return SIZE_TYPE_BYTE ? ((int) (readByte() & 0xFF)) : readInt();
    }
}
