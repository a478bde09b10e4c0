/*
 * Writes the formats that DataInputStreamEx reads: a count from writeSize followed by the
 * elements, booleans packed eight per byte, XInt values through their writeTo, and strings as
 * XOR-hex text. A null array is written as a count of 0, so it reads back as an empty array and
 * not as null.
 */
package com.jalrorel.sdk;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataOutputStreamEx extends DataOutputStream {

    public DataOutputStreamEx(OutputStream out) {
        super(out);
    }

    public final void writeBooleans(boolean[] data) throws IOException {
        if (data == null) {
            writeSize(0);
        } else {
            writeSize(data.length);
            if (data.length > 0) {
                byte buf[] = new byte[data.length / 8 + ((data.length % 8) > 0 ? 1 : 0)];
                for (int idx = 0, n = 0, b = 0; idx < data.length; idx++) {
                    if (data[idx]) {
                        // Sets bit n of byte b for element idx; for example element 9 sets bit 1
                        // of the second byte.
                        buf[b] |= (0x01 << n);
                    }
                    n++;
                    if (n > 7) {
                        b++;
                        n = 0;
                    }
                }
                write(buf);
            }
        }
    }

    public final void writeBytes(byte[] data) throws IOException {
        if (data == null) {
            writeSize(0);
        } else {
            writeSize(data.length);
            for (int idx = 0; idx < data.length; idx++) {
                writeByte(data[idx]);
            }
        }
    }

    public final void writeInts(int[] data) throws IOException {
        if (data == null) {
            writeSize(0);
        } else {
            writeSize(data.length);
            for (int idx = 0; idx < data.length; idx++) {
                writeInt(data[idx]);
            }
        }
    }

    public final void writeLongs(long[] data) throws IOException {
        if (data == null) {
            writeSize(0);
        } else {
            writeSize(data.length);
            for (int idx = 0; idx < data.length; idx++) {
                writeLong(data[idx]);
            }
        }
    }

    public final void writeFloats(float[] data) throws IOException {
        if (data == null) {
            writeSize(0);
        } else {
            writeSize(data.length);
            for (int idx = 0; idx < data.length; idx++) {
                writeFloat(data[idx]);
            }
        }
    }

    public final void writeXInts(XInt[] data) throws IOException {
        if (data == null) {
            writeSize(0);
        } else {
            writeSize(data.length);
            for (int idx = 0; idx < data.length; idx++) {
                data[idx].writeTo(this);
            }
        }
    }

    public final void writeXInt(XInt data) throws IOException {
        // data must be non-null, since a single XInt has no null marker.
        data.writeTo(this);
    }

    public final void writeXUTF(String data) throws IOException {
        // Null becomes the marker string so that readXUTF can return null; a caller's string equal
        // to the marker also reads back as null.
        if (data == null) {
            data = DataInputStreamEx.STR_NULL;
        }
        // The UTF bytes become hex text combined with HCLib.XOR_KEY, and writeUTF stores it behind
        // a two-byte length, so the encoded hex text must fit in 65535 bytes.
        writeUTF(Utils.bytesToHex(Utils.string2UtfBytes(data, false), HCLib.XOR_KEY.get()));
    }

    public final void writeXUTFs(String[] data) throws IOException {
        if (data == null) {
            writeSize(0);
        } else {
            writeSize(data.length);
            for (int idx = 0; idx < data.length; idx++) {
                writeXUTF(data[idx]);
            }
        }
    }

    public final int copy(InputStream src) throws IOException {
        byte[] buffer = new byte[2048];
        int iread, total = 0;
        while ((iread = src.read(buffer)) != -1) {
            total += iread;
            write(buffer, 0, iread);
        }
        return total;
    }

    private final void writeSize(int v) throws IOException {
        if (DataInputStreamEx.SIZE_TYPE_BYTE) {
            // Keeps only the low 8 bits, so in byte mode a count above 255 is stored modulo 256;
            // for example 300 becomes 44.
            writeByte((byte) (v & 0xFF));
        } else {
            writeInt(v);
        }
    }
}
