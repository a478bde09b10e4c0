/*
 * Runs an activation check as a small state machine on top of DecisionScreen. A key press with
 * code -1 in state 1 starts a TitleDialogThread and moves to state 4. The next isFinished call
 * then asks the host MessageDialog to run activity method 1, polls pendingResult for up to five
 * seconds and maps the result to a display text. Success and fallback lead to state 5, and any
 * other text leads to state 3. Only state 2 ends the screen, which then clears busy and runs the
 * optional callback.
 */
package com.jalrorel.demo;

import android.os.SystemClock;

import java.util.Hashtable;

public class ActivationMenu extends DecisionScreen {

	/**
	 * Returned by formatMessage when no result arrives; isFinished compares against it by equals
	 * to choose the extra dialog path, so it must differ from successText.
	 */
	protected String fallbackMessage = null;
	private Runnable callback = null;

	/**
	 * These package-level static helpers let other classes reach the private members; setCallback
	 * hands back the runnable it stored.
	 */
	static Runnable setCallback(ActivationMenu menu, Runnable callback) {
		menu.callback = callback;
		return callback;
	}

	static String awaitResult(ActivationMenu menu, long timeout) {
		return menu.waitForResult(timeout);
	}

	static String formatResult(ActivationMenu menu, String message) {
		return menu.formatMessage(message);
	}

	/**
	 * Clearing pendingResult first keeps a result from an earlier check from being read. A host
	 * reply other than Boolean.TRUE gives null, and any throwable gives failText with the code
	 * e910 in parentheses.
	 */
	private final synchronized String checkActivation() {
		String message = null;
		pendingResult = null;
		try {
			final Object result = ((MessageDialog) host)
					.invokeActivityMethod(1, null);
			if (Boolean.TRUE.equals(result))
				message = formatMessage(waitForResult(5000));
		} catch (Throwable ex) {
			ex.printStackTrace();
			message = this.failText + " (" + "e910" + ")";
		}
		return message;
	}

	/**
	 * Callback exceptions are printed and swallowed, so isFinished still returns true after a
	 * failing callback.
	 */
	private final void runCallback() {
		try {
			if (callback != null)
				callback.run();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Polls every 50 ms and returns null on timeout; a timeout of 5000 allows about 100 polls.
	 * Math.abs makes a backward clock jump count as elapsed time, so the wait stays bounded.
	 */
	private final synchronized String waitForResult(long timeout) {
		long start = System.currentTimeMillis();
		while ((pendingResult == null) && (Math.abs(System.currentTimeMillis() - start) < timeout)) {
			SystemClock.sleep(50);
		}
		return pendingResult;
	}

	/**
	 * Maps raw results: null gives fallbackMessage, "true" gives successText, "false" gives
	 * failText (e912), an empty string gives failText (e913), and any other text is shown in the
	 * parentheses, so "x7" gives failText (x7).
	 */
	private String formatMessage(String message) {
		if (message == null)
			return fallbackMessage;
		if ("true".equals(message))
			return successText;
		else {
			String prefix = "";
			if ("false".equals(message))
				prefix = "e912";
			else if (message.length() == 0)
				prefix = "e913";
			else
				prefix += message;
			return failText + " (" + prefix + ")";
		}
	}

	@Override
	void keyPressed(int keyCode) {
		// Thread.yield gives the new thread a chance to start before state 4 makes the next
		// isFinished call run the check.
		if ((state == 1) && (keyCode == -1)) {
			final TitleDialogThread startup = new TitleDialogThread(this);
			startup.start();
			Thread.yield();
			state = 4;
		} else
			super.keyPressed(keyCode);
	}

	@Override
	void loadTexts() {
		// All five texts are only set here, so formatMessage returns null for these cases until
		// loadTexts has run.
		unknownText = decodeText("QUAyR32tMOBVdaQn90OTI/NImCb3dqcrC9pbiznoZ7cA0GCxM+Juvz7vYECREDDhYLAF1FSENuZTggLSbLwALg7eQZAQwH6uHMx5qCj5daQm9kNjsw7ebr8+7228POxSgjvrUYE5Gcl2phjIfKwWxn2sIvN0pBHBfKwUxUpqugAg8EiYJfR2phPCQpIv/0qbGTnpUXGhHs5woB/OTp4g8EGQE8N6qyn5TGy8CdhRgTQUxUWVJfVCbBB1GyFiDXgUcB45TW0OYQ9hBGcTM0coCHwUcVEiRzVDJlR6WhlxFHccPFU7TypYNlMnB3QRZRF4FnECIkMtSWkdbxY2VzBROFZ4BA");
		failText = decodeText("QHACd02dA9JaijLiU4M56Vl5qRbGfa0dzE6eK/tNnS1RNFpgIksnSyJMKwtuHG4Bcw8");
		successText = decodeText("QMy+y/EhgFDvP49e3w+3Z9YGuJm5afYmmEjzI55O/i+ggFDiModW1geGVu4/sJBA+CibSsobkLBh4TGBUeY2h1fsPIJS6DiAUdEBv2/dDb1t0ACwnuKH6dOH747gi6vSvcjpyZ31kLDWo8+jg/WQ4pH4l/nZttDwhOyJqc6vwqeH7p29yKbKpcatyKyC/g");
		cancelText = decodeText("QOWX4tgIl0f5KZ9P/y+URcYWr37/Lqx8zODAEK9/wRGldcsbrX3JGaFw8iKXdfVTL0okHk4iRyZVMBBnBm8bNRtnA2ZcHncDdxIyRSRWIkcpCScJJ1s9T3U0QDRRP1s+TCkJeQtuCWZIZkg0USIYXS5eO0koykrskOCUrv6R48OlxLLdr4OjxrXFoNK3VdVzD38TKXkLZBdtqTAQcwlsB2aiJcdH4Z0");
		fallbackMessage = decodeText("QOqY7dcHmEj2JpBA8CCbSskZoHHwIaNzw+/PH6Bwzh+eTvUlkLBg0gK8bNsLuWjoOIhZ0AC1ZdgIsGHuzh6mdsHhMYVV7T2NXeY2iFjrO4ure8QUqnrAEZJC/S2XR//fD7Ji0gK0ZNgIsGHjM4am6aKM8JX7wZH9mPmK78Pjl/aGpumiguOF8ZTmxrTRpdCizOyK+Jf62q7Go4PzhvSX/57tiKjMpcSox6CO8g");
	}

	@Override
	boolean isFinished() {
		if (state == 4) {
			// busy stays set until state 2 is reached.
			busy = true;
			String message = checkActivation();
			boolean isFallback = ((message != null) && message
					.equals(fallbackMessage));
			// A null or unknown message leads to state 3, and both success and fallback lead to
			// state 5.
			if ((message == null)
					|| (!isFallback && !message.equals(successText)))
				state = 3;
			else
				state = 5;
			// In the fallback case the host shows a dialog through method 3 with a title, the
			// message and one button whose press runs a ResultWaitRunnable.
			if (isFallback) {
				final ResultWaitRunnable r = new ResultWaitRunnable(this);
				Hashtable params = new Hashtable();
				params.put("title", decodeText("QClbLhTEUIA15VmJNxrKeKgdzEydHMx0pSpWM11nI0YrRGkfegh7En0Tbwl7QRdyAHMadRt+XjpfMl0hRDcNWz5MP1aVJkhoDGkEaxdnEyl/GmgbehU1cRR5Fmoadkwbfgx/FXRUMFU4Vys"));
				params.put("text", message);
				params.put("buttons", new String[] {decodeText("QFkrXmS0KvpgHHkXLWIpVTBDeThbPk46WylV")});
				params.put("button_callbacks", new Runnable[] {r});

				((MessageDialog) host).invokeActivityMethod(3,
						params);
			} else {
				// With no message at all, it pauses two seconds and then moves straight to state
				// 2, so this same call finishes the screen.
				if (message == null) {
					Thread.yield();
					Util.sleep(2000);
					state = 2;
				} else {
					// The success or failure text is shown with soft key -1 enabled and -2
					// disabled.
					setSoftKey(-1, true);
					setSoftKey(-2, false);
					
					showMessage(message + "");
				}
			}
		}
		// Each call made while the state is 2 runs the callback again.
		boolean finished = (state == 2);
		if (finished) {
			busy = false;
			runCallback();
		}
		return finished;
	}

}
