/*
 * Buffers pointer events (type, coordinates and timestamp) in a first-in first-out queue that
 * several threads can share. Producers call addEvent, and a consumer drains events one at a time
 * with getEvent. Both methods lock the same vector.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Vector;

class PointerEventQueue {
    private final Vector QUEUE = new Vector(10);

    static class PointerEvent {
        public int event;
        public long time;
        public int x;
        public int y;

        public PointerEvent(int _event, int _x, int _y, long _time) {
            this.event = _event;
            this.x = _x;
            this.y = _y;
            this.time = _time;
        }
    }

    public void addEvent(int _event, int _x, int _y, long _time) {
        synchronized (this.QUEUE) {
            try {
                this.QUEUE.addElement(new PointerEvent(_event, _x, _y, _time));
                // When the 301st event is added, the whole backlog is discarded, including the
                // event just added, rather than only the oldest entries.
                if (this.QUEUE.size() > 300) {
                    clearQueue();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public PointerEvent getEvent() {
        // The emptiness check runs before the lock is taken, so an empty queue returns null
        // without locking. Null is also returned when a failure is caught while removing.
        if (this.QUEUE.size() > 0) {
            synchronized (this.QUEUE) {
                try {
                    PointerEvent pe = (PointerEvent) this.QUEUE.elementAt(0);
                    this.QUEUE.removeElementAt(0);
                    return pe;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        return null;
    }

    public int getQueueSize() {
        return this.QUEUE.size();
    }

    public final void clearQueue() {
        synchronized (this.QUEUE) {
            this.QUEUE.removeAllElements();
        }
    }
}
