/*
 * Growable LIFO stack of ints with starting capacity n (64 by default): push grows the array by 32
 * slots when full, and pop returns the latest value or throws EmptyStackException when empty.
 */
package com.jalrorel.sdk;

import java.util.EmptyStackException;

public class StackInt {
	private static final int DEFAULT_SIZE = 64;
	private int[] items = null;
	private int size, index;
	
	public StackInt( int n ) {
		size = n;
		index = 0;
		items = new int[ size ];
	}
	
	public StackInt() {
		this( DEFAULT_SIZE );
	}
	
	public void push( int n ) {
		if ( index >= size )
			reallocate();
		items[ index++ ] = n;
	}
	
	public int pop() {
		if ( index <= 0 )
			throw new EmptyStackException();
		return items[ --index ];
	}
	
	private void reallocate() {
		int[] tmp = new int[ items.length + 32 ];
		
		System.arraycopy( items, 0, tmp, 0, items.length );
		items = tmp;
		size = tmp.length;
	}
}
