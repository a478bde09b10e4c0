/*
 * Keeps objects both in insertion order and under unique string names, so each one can be reached
 * by position or by name; subclasses supply awake and suspend.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

abstract class GUIObjectHash {

    protected final Vector indices = new Vector();
    protected final Hashtable names = new Hashtable();
    protected int lastAddedIndex = -1;

    public GUIObjectHash() {
    }

    public abstract void awake(int i);

    public abstract void awake(String s);

    public abstract void suspend(int i);

    public abstract void suspend(String s);

    /**
     * A name that is already present throws IllegalArgumentException and nothing is stored; the
     * returned value is the new object's position.
     */
    public int add(String s, Object obj) {
        if (names.containsKey(s)) {
            throw new IllegalArgumentException();
        } else {
            indices.addElement(obj);
            names.put(s, obj);
            lastAddedIndex++;
            return indices.size() - 1;
        }
    }

    public int add(Object obj) {
        // Auto-names come from a counter that named adds also advance and removals never lower:
        // add A ("0"), add B ("1"), remove(0), then add C is named "2" but gets index 1.
        return add("" + (lastAddedIndex + 1), obj);
    }

    public Object getBy(String s) {
        return names.get(s);
    }

    public Object getAt(int i) {
        return indices.elementAt(i);
    }

    public void remove(String s) {
        Object obj = names.get(s);
        names.remove(s);
        indices.removeElement(obj);
    }

    public void remove(int i) {
        Object obj = indices.elementAt(i);
        indices.removeElementAt(i);
        // Drops only the first name found that maps to this same instance.
        for (Enumeration enumeration = names.keys(); enumeration.hasMoreElements();) {
            Object key = enumeration.nextElement();
            if (names.get(key) == obj) {
                names.remove(key);
                break;
            }
        }

    }

    public int getCount() {
        return indices.size();
    }
}
