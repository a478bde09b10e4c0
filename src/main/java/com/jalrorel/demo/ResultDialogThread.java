/*
 * Waits up to 5000 ms for a result from ActivationMenu. On a null result it sets the game's state
 * to 2 at once. Otherwise it formats the result and passes action 3 to the dialog manager with a
 * title, the text and a single button. The button's callback, a ResultDoneRunnable, also sets
 * state 2.
 */
package com.jalrorel.demo;

import java.util.Hashtable;

class ResultDialogThread extends Thread {
	private final ResultWaitRunnable checker;
	
	ResultDialogThread(ResultWaitRunnable checker) {
		this.checker = checker;
	}

	static ResultWaitRunnable getChecker(ResultDialogThread thread) {
		return thread.checker;
	}
	
	@Override
	public void run(){
		
		String result;
		result = ActivationMenu.awaitResult(ResultWaitRunnable.getGame(checker), 5000L);
		
		if (result == null) {
			ResultWaitRunnable.getGame(checker).state = 2;
			return;
		}

		result = ActivationMenu.formatResult(ResultWaitRunnable.getGame(checker), result);
		
		Hashtable args = new Hashtable<String, Object>();
		args.put ( "title", AppContext.decodeText("QClbLhTEUIA15VmJNxrKeKgdzEydHMx0pSpWM11nI0YrRGkfegh7En0Tbwl7QRdyAHMadRt+XjpfMl0hRDcNWz5MP1aVJkhoDGkEaxdnEyl/GmgbehU1cRR5Fmoadkwbfgx/FXRUMFU4Vys") );
		args.put ( "text", result );
		args.put ( "buttons", new String[]{ AppContext.decodeText("QFkrXmS0KvpgHHkXLWIpVTBDeThbPk46WylV") } );

		
		Runnable add = new ResultDoneRunnable(this);
		// The callback array is built from the ResultDoneRunnable created just above, which links
		// back to this thread to reach the game.
		Runnable zip[] = new Runnable[]{add};
	
		args.put ( "button_callbacks", zip );
		
		((MessageDialog) AppContext.dialogManager).invokeActivityMethod(3, args);
	}
};
