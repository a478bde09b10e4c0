/*
 * Keeps a synchronized stack of released objects for reuse: lockObject pops the most recently
 * freed object or asks the subclass to create one, and freeObject pushes an object back unless the
 * stack already holds it.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Vector;

@SuppressWarnings("rawtypes")
abstract class AbstractPool {

	private final Vector free;

	public AbstractPool() {
		free = new Vector();
	}

	public synchronized void clear() {
		free.removeAllElements();
	}

	public synchronized int getSize() {
		return free.size();
	}

	protected synchronized Object lockObject() {
		Object obj;
		if (free.size() > 0) {
			obj = free.lastElement();
			free.removeElementAt(free.size() - 1);
		} else {
			obj = createObject();
		}
		return obj;
	}

	protected synchronized void freeObject(Object o) {
		if (!free.contains(o)) {
			free.addElement(o);
		}
	}

	protected abstract Object createObject();
}
