/*
 * A yes/no screen driven by the state field inherited from PromptScreen. State 1 waits for a soft
 * key, and key -1 there shows the cancel text and moves to state 4. When isFinished is polled in
 * state 4, it reads the response for key. A "1" saves 1 in slot 0 and shows the success text
 * (state 5); anything else shows the fail or unknown text (state 3). A key press in state 3 or 5,
 * or key -2 in state 1, sets state 2, which isFinished reports as done.
 */
package com.jalrorel.demo;

class DecisionScreen extends PromptScreen {
	protected String cancelText;
	protected String failText;
	protected String successText;
	protected String unknownText;

	/**
	 * Returns TRUE only for the response "1", null when there is no response, and FALSE for any
	 * other text.
	 */
	protected Boolean parseAnswer() {
		String result = getResponse(this.key);
		return "1".equals(result) ? Boolean.TRUE : (result == null ? null : Boolean.FALSE);
	}

	@Override
	void keyPressed(int key) {
		// Any key dismisses a failure message and ends the screen.
		if (state == 3) {
			state = 2;
		} else {
			if (state == 1) {
				if (key == -1) {
					state = 4;
					// Both soft keys are disabled while the answer is pending, so only the state
					// change in isFinished can move the screen on.
					setSoftKey(-1, false);
					setSoftKey(-2, false);
					showMessage(this.cancelText);
				}
				if (key == -2) {
					state = 2;
				}
				return;
			}
			if (state == 5) {
				state = 2;
			}
		}
	}

	@Override
	void loadTexts() {
		// The parent runs first so that key is read from parameter 0 before the texts are decoded.
		super.loadTexts();
		this.unknownText = decodeText("QUAyR32tMOBVdaQn90OTI/NImCb3dqcrC9pbiznoZ7cA0GCxM+Juvz7vYECREDDhYLAF1FSENuZTggLSbLwALg7eQZAQwH6uHMx5qCj5daQm9kNjsw7ebr8+7228POxSgjvrUYE5Gcl2phjIfKwWxn2sIvN0pBHBfKwUxUpqugAg8EiYJfR2phPCQpIv/0qbGTnpUXGhHs5woB/OTp4g8EGQE8N6qyn5TGy8CdhRgTQUxUWVJfVCbBB1GyFiDXgUcB45TW0OYQ9hBGcTM0coCHwUcVEiRzVDJlR6WhlxFHccPFU7TypYNlMnB3QRZRF4FnECIkMtSWkdbxY2VzBROFZ4BA");
		this.failText = decodeText("QHACd02dA9JaijLiU4M56Vl5qRbGfa0dzE6eK/tNnS1RNFpgIksnSyJMKwtuHG4Bcw8");
		this.successText = decodeText("QMy+y/EhgFDvP49e3w+3Z9YGuJm5afYmmEjzI55O/i+ggFDiModW1geGVu4/sJBA+CibSsobkLBh4TGBUeY2h1fsPIJS6DiAUdEBv2/dDb1t0ACwnuKH6dOH747gi6vSvcjpyZ31kLDWo8+jg/WQ4pH4l/nZttDwhOyJqc6vwqeH7p29yKbKpcatyKyC/g");
		this.cancelText = decodeText("QOWX4tgIl0f5KZ9P/y+URcYWr37/Lqx8zODAEK9/wRGldcsbrX3JGaFw8iKXdfVTL0okHk4iRyZVMBBnBm8bNRtnA2ZcHncDdxIyRSRWIkcpCScJJ1s9T3U0QDRRP1s+TCkJeQtuCWZIZkg0USIYXS5eO0koykrskOCUrv6R48OlxLLdr4OjxrXFoNK3VdVzD38TKXkLZBdtqTAQcwlsB2aiJcdH4Z0");
	}

	@Override
	boolean isFinished() {
		Boolean result;
		String text;
		if (state == 4) {
			result = parseAnswer();
			if (Boolean.TRUE.equals(result)) {
				saveValue(0, 1L);
				state = 5;
				text = successText;
			} else {
				state = 3;
				text = result == null ? unknownText : failText;
			}
			// Only soft key -1 is re-enabled for dismissing the result message.
			setSoftKey(-1, true);
			setSoftKey(-2, false);
			showMessage(text);
		}
		return state == 2;
	}
}
