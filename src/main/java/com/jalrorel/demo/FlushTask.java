package com.jalrorel.demo;

/**
 * Saves the event queue in the background after an event was recorded.
 */
final class FlushTask implements Runnable {

	/**
	 * Holds no state, so one instance can be posted any number of times.
	 */
	public void run() {
		EventStats.persist();
	}
}
