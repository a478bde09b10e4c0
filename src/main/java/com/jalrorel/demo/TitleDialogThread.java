/*
 * Asks the dialog manager to run action 2 with a title, then stores the object it returns as the
 * game's callback through ActivationMenu.setCallback. The cast throws if that return value is not
 * a Runnable.
 */
package com.jalrorel.demo;

import java.util.Hashtable;

class TitleDialogThread extends Thread {
	private final ActivationMenu game;
	TitleDialogThread(ActivationMenu tg) {
		game = tg;
	}
	@Override
	public void run(){
		Hashtable args = new Hashtable<String, Object>();
		args.put ( "title", AppContext.decodeText("QClbLhTEUIA15VmJNxrKeKgdzEydHMx0pSpWM11nI0YrRGkfegh7En0Tbwl7QRdyAHMadRt+XjpfMl0hRDcNWz5MP1aVJkhoDGkEaxdnEyl/GmgbehU1cRR5Fmoadkwbfgx/FXRUMFU4Vys") );
		
		Runnable p = (Runnable) ((MessageDialog) AppContext.dialogManager).invokeActivityMethod(2, args);
		ActivationMenu.setCallback(game, p);
	}
	
};
