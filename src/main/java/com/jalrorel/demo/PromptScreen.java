/*
 * A base prompt screen that sits in state 0 until showPrompt sets state 1. In state 1, soft key -1
 * sends a request for the key read from parameter 0 and shows the prompt again. Any other key sets
 * state 2, which isFinished reports as done.
 */
package com.jalrorel.demo;

class PromptScreen extends AppContext {
	protected String key = null;
	
	protected int state = 0;

	@Override
	void keyPressed(int key) {
		if (state == 1) {
			if (key == -1) {
				sendRequest(this.key, false);
				showPrompt();
			}
			else
				state = 2;
		}
	}

	@Override
	void loadTexts() {
		key = getParameter(0);
	}

	@Override
	void showPrompt() {
		state = 1;
		setSoftKey(-2, true);
		setSoftKey(-1, true);
		showText(false, decodeText("QF0vWmCwKvt4qBfHf64s/XENaAY8fgtyDmoPNX8eYg"));
	}

	@Override
	boolean isFinished() {
		return state == 2;
	}
}
