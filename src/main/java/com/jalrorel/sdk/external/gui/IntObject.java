/*
 * Mutable int holder whose equality and hash follow value alone, so changing value while it is a
 * hash key makes it unfindable.
 */
package com.jalrorel.sdk.external.gui;

class IntObject {
	
	public int value = 0;
	
	public IntObject() {
		
	}
	
	public IntObject(int i) {
		value = i;
	}
	
	public boolean equals(Object o) {
		if (o instanceof IntObject) {
			IntObject orhs = (IntObject)o;
			return (orhs.value == value);
		}
		return false;
	}
	
	public int hashCode() {
		return value;
	}
	
}
