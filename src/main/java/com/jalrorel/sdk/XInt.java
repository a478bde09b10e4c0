/*
 * Holds an int in scrambled form: set stores the value with its 32 bits reversed and then XORed
 * with a fixed mask, and get undoes both steps. The arithmetic helpers decode, compute with
 * ordinary int rules, and encode again. Equality, hashing, copying and stream I/O all work on the
 * encoded word, which matches comparing values because the encoding is one-to-one.
 */
package com.jalrorel.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class XInt{
	final private int XOR = 0XFFFFFFFF-0X08A50691;

	private int data;
	private boolean isDefault = false;
	Utils.CRC32 dfnc_CRC32 = null;

	public XInt(int i){
		set(i);
	}

	public int get(){
		int Value = data^XOR;
		int rval = 0;
		int i = 0;
		// Bit k moves to bit 31-k, and the body is unrolled eight times, so the loop runs four
		// rounds. For example, a word that unmasks to 0x80000000 decodes to 1.
		while(i < 32) {
			rval |= (((Value >>> 31-i) & 1) << i); ++i;
			rval |= (((Value >>> 31-i) & 1) << i); ++i;
			rval |= (((Value >>> 31-i) & 1) << i); ++i;
			rval |= (((Value >>> 31-i) & 1) << i); ++i;
			rval |= (((Value >>> 31-i) & 1) << i); ++i;
			rval |= (((Value >>> 31-i) & 1) << i); ++i;
			rval |= (((Value >>> 31-i) & 1) << i); ++i;
			rval |= (((Value >>> 31-i) & 1) << i); ++i;
		}
		return rval;
	}

	public int set(int i){
		int Value = i;
		int rval = 0;
		int j = 0;
		while(j < 32) {
			// This is the same reversal as in get, done before masking; the argument is returned,
			// not the encoded word.
			rval |= (((Value >>> 31-j) & 1) << j); ++j;
			rval |= (((Value >>> 31-j) & 1) << j); ++j;
			rval |= (((Value >>> 31-j) & 1) << j); ++j;
			rval |= (((Value >>> 31-j) & 1) << j); ++j;
			rval |= (((Value >>> 31-j) & 1) << j); ++j;
			rval |= (((Value >>> 31-j) & 1) << j); ++j;
			rval |= (((Value >>> 31-j) & 1) << j); ++j;
			rval |= (((Value >>> 31-j) & 1) << j); ++j;
		}
		data=rval^XOR;
		return i;
	}

	public void set(XInt x) {
		// Copying the encoded word is enough because every instance uses the same mask.
		data = x.data;
	}

	/**
	 * Overflow wraps as in plain int math; in div and rem a zero divisor throws before set runs,
	 * so the stored value stays unchanged.
	 */
	public int add(int y) {
		return set(get()+y);
	}
	public int sub(int y) {
		return set(get()-y);
	}
	public int mul(int y) {
		return set(get()*y);
	}
	public int div(int y) {
		return set(get()/y);
	}
	public int rem(int y) {
		return set(get()%y);
	}

	public final void readFrom(DataInputStream dis) throws IOException {
		// The stream holds the encoded word, so what writeTo wrote reads back unchanged.
		data = dis.readInt();
	}
	public final void writeTo(DataOutputStream dos) throws IOException {
		dos.writeInt(data);
	}

	public String toString() {
		return (isDefault ? (""+data) : (""+get()));
	}

	public boolean equals(Object xint) {
		boolean is_eq_x_int = false;
		try {
			is_eq_x_int = (((XInt)xint).data == data);
		} catch (Throwable t) {}
		return is_eq_x_int;
	}

	public int hashCode() {
		return data;
	}

	public static final XInt[] createArray(int count, int val) {
		XInt[] x_ints = new XInt[count];
		fillArray(x_ints,val);
		return x_ints;
	}
	public static final XInt[] createArray(int[] vals) {
		XInt[] x_ints = new XInt[vals.length];
		fillArray(x_ints,vals);
		return x_ints;
	}
	public static final void fillArray(XInt[] x_ints, int val) {
		for (int i=0; i < x_ints.length; i++) {
			x_ints[i] = new XInt(val);
		}
	}
	public static final void fillArray(XInt[] x_ints, int[] vals) {
		// vals must be at least as long as x_ints.
		for (int i=0; i < x_ints.length; i++) {
			x_ints[i] = new XInt(vals[i]);
		}
	}
	public static final void copyArray(XInt[] src, XInt[] dst) {
		// dst must be at least as long as src, with every slot already holding an instance.
		for (int i=0; i < src.length; i++) {
			dst[i].data = src[i].data;
		}
	}
	public static final boolean arraysEquals(XInt[] x_ints1, XInt[] x_ints2) {
		if (x_ints1 == x_ints2) {
			return true;
		} else if (x_ints1 == null || x_ints2 == null || x_ints1.length != x_ints2.length) {
			return false;
		}
		for (int i=0; i < x_ints1.length; i++) {
			if (x_ints1[i].data != x_ints2[i].data) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	* Creates an XInt marked as default and bound to the shared CRC key.
	*
	*/
	static final XInt createDefXInt(int def) {
		XInt x_int = new XInt(def);
		x_int.isDefault = true;
		x_int.dfnc_CRC32 = Utils.dfnce_key_for_keys_of_keys;
		return x_int;	
	}
	static final XInt createDefXInt(XInt x_int) {
		return createDefXInt(x_int.get());	
	}
}
