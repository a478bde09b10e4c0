/*
 * Thread-safe FIFO of key events: addEvent appends under the queue lock and getEvent removes and
 * returns the oldest, or null when the queue is empty.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Vector;

class KeyEventQueue {

	private final Vector QUEUE;

	public KeyEventQueue() {
		QUEUE = new Vector(10);
	}

	public void addEvent(int id, int action, long time) {
		synchronized (QUEUE) {
			try {
				QUEUE.addElement(new KeyEvent(id, action, time));
				// Past 100 pending events the whole queue is dropped, including the event just
				// added, rather than trimming the oldest.
				if (QUEUE.size() > 100) {
					clearQueue();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public KeyEvent getEvent() {
		if (QUEUE.size() > 0) {
			synchronized (QUEUE) {
				try {
					KeyEvent kev = (KeyEvent)QUEUE.elementAt(0);
					QUEUE.removeElementAt(0);
					return kev;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return null;
	}

	public int getQueueSize() {
		return QUEUE.size();
	}

	public final void clearQueue() {
		synchronized (QUEUE) {
			QUEUE.removeAllElements();
		}
	}

	static class KeyEvent {

		public int event;
		public int action;
		public long time;

		public KeyEvent(int event, int action, long time) {
			this.event = event;
			this.action = action;
			this.time = time;
		}

	}
}
