/*
 * get applies the XOR first and then the bit reversal, which is the inverse order of setValue, so
 * get returns the value that was stored. equals and hashCode use the masked field, which maps
 * one-to-one onto the plain value.
 */
package com.jalrorel.demo;

// Stores an int bit-reversed and XORed with a mask.
public final class MaskedInt {
	private int data;

	private final int mask = 0xf75af96e;

	public MaskedInt(int i) {
		setValue(i);
	}

	@Override
	public boolean equals(Object obj) {
		boolean r;
		try {
			// A null or non-MaskedInt argument throws here and yields false.
			r = ((MaskedInt) obj).data == this.data;
		} catch (Throwable t) {
			r = false;
		}
		return r;
	}

	public int get() {
		int a = data^mask;
		int i = 0;
		int r = 0;
		int t = 0;
		for (i = 0; i < 32; i++) {
			t = ((a >>> (31 - i)) & 1) << i;
			r |= t;
		}
		return r;
	}

	@Override
	public int hashCode() {
		return data;
	}

	public int setValue(int value) {
		int r = 0;
		int t = 0;

		for (int i1 = 0; i1 < 32; i1++) {
			t = ((value >>> (31 - i1)) & 1) << i1;
			r |= t;
		}
		
		data = r^mask;
		return value;
	}

	@Override
	public String toString() {
		return "" + get();
	}
}
