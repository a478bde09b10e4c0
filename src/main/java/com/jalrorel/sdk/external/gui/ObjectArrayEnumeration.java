/*
 * Enumerates an array in index order without copying it; a null array counts as empty, and
 * nextElement returns null instead of throwing once exhausted.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Enumeration;

class ObjectArrayEnumeration implements Enumeration {

	private Object[] objects = null;

	private int cursor = 0;

	public ObjectArrayEnumeration(Object[] objects){
		this.objects = objects;
	}

	public boolean hasMoreElements() {
        return (objects != null && cursor < objects.length);
	}

	public Object nextElement() {
        return (hasMoreElements() ? objects[cursor++] : null);
	}

}
