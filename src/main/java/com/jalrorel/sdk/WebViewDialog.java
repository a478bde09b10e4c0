/*
 * Shows a web page in a dialog and reports its closing to one callback. showWebView posts
 * construction to the UI thread, where the constructor picks a full-screen or windowed theme by
 * comparing the requested size with the display, then loads the URL into a JavaScript-enabled
 * view. Links in the s3e scheme close the dialog or hand a URL to the external browser; other
 * links load in place. Closing by link, Back key, cancel or dismiss all end in callListener.
 */
package com.jalrorel.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrorel.sdk.android.AppCtrl;

class WebViewDialog extends Dialog implements Dialog.OnCancelListener, Dialog.OnDismissListener {
	private OnResultListener onCloseListener;
	
	/**
	 * Returns right after posting; the dialog is built and shown later, on the UI thread.
	 */
	public static final void showWebView(final String URL, final OnResultListener onCloseListener, final int width, final int height ) {
		AppCtrl.context.runOnUiThread( new Runnable() {

			public void run() {
				final WebViewDialog webViewDialog = new WebViewDialog(URL, onCloseListener, width, height);
				webViewDialog.show();
			}
		});
		Thread.yield();
	}
	
	private class MyWebViewClient extends WebViewClient {
	    private static final String ACTION_CLOSE = "s3e://close";
	    private static final String ACTION_OPEN_URL = "s3e://open_url:";
	    private static final String ACTION_HTTP_PREFIX = "s3e://http";
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	try {
		        if (url != null) {
		            if (ACTION_CLOSE.equals(url)) {
		            	close();
		            } else {
		            	if (url.startsWith(ACTION_OPEN_URL) || url.startsWith(ACTION_HTTP_PREFIX) ) {
		            		final String urlToOpen;
		                    if (url.startsWith(ACTION_OPEN_URL)) {
		                        urlToOpen = url.substring(ACTION_OPEN_URL.length());
		                    } else {
		                        // strip "s3e://" but keep the "http..." part
		                        urlToOpen = url.substring(ACTION_HTTP_PREFIX.length() - 4);
		                    }
		                    if (urlToOpen != null && urlToOpen.length() > 0) {
		                    	Utils.openBrowser(urlToOpen);
		                    }
		                } else {
		                    view.loadUrl(url);
		                }
		            }
		        }
	    	} catch (Throwable t) { t.printStackTrace(); }
	        return true;
	    }
	}
	
	private class MyWebView extends WebView {
		/**
		 * Key input reaches the view after a tap because it is focusable in touch mode.
		 */
		public MyWebView() {
			super(AppCtrl.context, null, android.R.attr.webViewStyle);
			getSettings().setJavaScriptEnabled(true);
			setWebViewClient(new MyWebViewClient());
			setFocusable(true);
			setFocusableInTouchMode(true);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
					&& !hasFocus()) {
				requestFocus();
			}
			return super.onTouchEvent(event);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean r;
			// Back and Search are consumed on key down; the action for Back happens on key up.
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_SEARCH: {
					r = true;
					break;
				}
					
				default: {
					r = super.onKeyDown(keyCode, event);
				}
			}
			return r;
		}
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			boolean r;
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: {
					// Back walks the page history first and closes only when there is none.
					if (canGoBack()) {
						goBack();
					} else {
						close();
					}
					r = true;
					break;
				}
				
				case KeyEvent.KEYCODE_SEARCH: {
					r = true;
					break;
				}
				
				default: {
					r = super.onKeyUp(keyCode, event);
				}
			}
			return r;
		}
	};
	
	/**
	 * The callback runs before dismiss, so the onDismiss that dismiss triggers finds the listener
	 * already null.
	 */
	private void close() {
		AppCtrl.context.runOnUiThread( new Runnable() {
			public void run() {
				callListener();
				dismiss();
			}
		});
		Thread.yield();
	}
	
	public void onDismiss(DialogInterface dialog) {
		callListener();
	}

	public void onCancel(DialogInterface dialog) {
		callListener();
	}

	/**
	 * Clearing the field makes the listener fire once even though close, onCancel and onDismiss
	 * can all reach here for one dialog; synchronized covers the check and the clear.
	 */
	private final synchronized void callListener() {
		if (onCloseListener != null) {
			onCloseListener.onResult(null);
		}
		onCloseListener = null;
	}

	private static final boolean isFullScreen(int screenWidth, int screenHeight) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
    	AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	// For example, a 1280x600 request on a 1280x720 display is not full screen.
    	return screenWidth >= displaymetrics.widthPixels && screenHeight >= displaymetrics.heightPixels;
	}
	
	private WebViewDialog(String url, OnResultListener onCloseListener, int width, int height) {
		super(AppCtrl.context, isFullScreen(width, height) ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar );
		this.onCloseListener = onCloseListener;
		setOnCancelListener(this);
		setOnDismissListener(this);
		MyWebView webView = new MyWebView();
		webView.loadUrl(url);
		setContentView(webView);
		webView.requestFocus(View.FOCUS_DOWN);
		// Each dimension is clamped to the display, so 2000x600 on 1280x720 gives 1280x600, and
		// the dim behind the window is removed.
		if (!isFullScreen(width, height)) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
	    	AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    	getWindow().setLayout(Math.min(width, displaymetrics.widthPixels),
	    			Math.min(height, displaymetrics.heightPixels));
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
	
}
