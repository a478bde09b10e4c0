/*
 * Button callback that reaches the game through the dialog thread and its ResultWaitRunnable, then
 * sets the game's state to 2.
 */
package com.jalrorel.demo;

class ResultDoneRunnable implements Runnable {
	private final ResultDialogThread waitThread;
	
	ResultDoneRunnable(ResultDialogThread checker) {
		waitThread = checker;
	}
	@Override
	public void run() {
		ResultWaitRunnable.getGame(ResultDialogThread.getChecker(waitThread)).state = 2;
	}
}
