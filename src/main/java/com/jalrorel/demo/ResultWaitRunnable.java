/*
 * Holds the game and, when run, starts a ResultDialogThread on itself and yields, so the wait for
 * the result runs off the calling thread.
 */
package com.jalrorel.demo;

class ResultWaitRunnable implements Runnable {
	private final ActivationMenu game;
	
	ResultWaitRunnable(ActivationMenu tg) {
		game = tg;
	}

	static ActivationMenu getGame(ResultWaitRunnable runnable) {
		return runnable.game;
	}

	@Override
	public void run() {
		Thread thread = new ResultDialogThread(this);
		thread.start();
		Thread.yield();
	}
}
