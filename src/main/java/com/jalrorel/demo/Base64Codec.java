/*
 * Decodes standard Base64 text into bytes. The alphabet is A–Z, a–z, 0–9, '+' and '/', with '='
 * padding. The static encode table is built first and the decode table is derived from it, so the
 * first static block must run before the second. All three decode overloads funnel into the
 * offset/count form.
 */
package com.jalrorel.demo;

public final class Base64Codec {
	final private static String lineSeparator = System.getProperty("line.separator");

	private static char[] _base64EncodeTable;
	static {

		_base64EncodeTable = new char[64];
        char ch = 0;
        for (ch = 'A'; ch <= 'Z'; ++ch) _base64EncodeTable[(ch - 'A')] = ch;
        for (ch = 'a'; ch <= 'z'; ++ch) _base64EncodeTable[(26 + (ch - 'a'))] = ch;
        for (ch = '0'; ch <= '9'; ++ch) _base64EncodeTable[( 52 + (ch - '0'))] = ch;
        _base64EncodeTable[62] = '+';
        _base64EncodeTable[63] = '/';
	}


	private static byte[] _base64DecodeTable;
	static {
		// Every slot starts at -1 so that any ASCII character outside the alphabet is detected as
		// illegal; characters above 127 are rejected before the table is indexed.
		_base64DecodeTable = new byte[128];
		for (int i = 0; i < _base64DecodeTable.length; i++)
			_base64DecodeTable[i] = -1;
		for (int i = 0; i < 64; i++)
			_base64DecodeTable[_base64EncodeTable[i]] = (byte) i;
	}

	private Base64Codec() {
	}

	public static byte[] decode(String s) {
		return decode(s.toCharArray());
	}

	public static byte[] decode(char[] input) {
		return decode(input, 0, input.length);
	}

	public static byte[] decode(char[] input, int offset, int count) {
		int sLen, sIx, dLen, dPos, ix, c1, c2, c3, c4;
		byte[] dArr;
		// The multiple-of-4 check runs before padding is stripped, so "QQ==" passes with count 4
		// and then shrinks to count 2.
		if ((count % 4) != 0)
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		while (count > 0 && input[offset + count - 1] == '=')
			count--;
		// Each 4 characters give 3 bytes, so a count of 2 gives dLen 1, 3 gives 2 and 4 gives 3.
		dLen = (count * 3) / 4;
		dArr = new byte[dLen];
		sLen = offset + count;
		sIx = offset;
		dPos = 0;
		while (sIx < sLen) {
			c1 = (int) input[sIx++];
			c2 = (int) input[sIx++];
			// Missing trailing characters are read as 'A' (value 0), and the dPos < dLen checks
			// below drop the bytes they would produce.
			c3 = (sIx < sLen) ? (int) input[sIx++] : 'A';
			c4 = (sIx < sLen) ? (int) input[sIx++] : 'A';
			if (c1 > 127 || c2 > 127 || c3 > 127 || c4 > 127
					|| (c1 = _base64DecodeTable[c1]) < 0
					|| (c2 = _base64DecodeTable[c2]) < 0
					|| (c3 = _base64DecodeTable[c3]) < 0
					|| (c4 = _base64DecodeTable[c4]) < 0)
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");

			// The 6 bits of c1 and the top 2 bits of c2 form the first byte; the byte cast
			// discards anything above 8 bits.
			ix = (c1 << 2) | (c2 >>> 4);
			dArr[dPos++] = (byte) ix;

			if (dPos < dLen) {
				ix = ((c2 & 0x0F) << 4) | (c3 >>> 2);
				dArr[dPos++] = (byte) ix;
			}
			if (dPos < dLen) {
				ix = ((c3 & 3) << 6) | c4;
				dArr[dPos++] = (byte) ix;
			}
		}
		return dArr;
	}

}
