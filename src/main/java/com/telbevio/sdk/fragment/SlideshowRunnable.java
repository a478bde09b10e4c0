/*
 * A slideshow step that reposts itself on the given handler, so it keeps running until it is
 * removed from that handler's queue.
 */
package com.telbevio.sdk.fragment;

import android.os.Handler;

import com.telbevio.sdk.ui.ZeeGallery;

// Advances the gallery every five seconds, wrapping around to the first item.
final class SlideshowRunnable implements Runnable {
	private Handler handler;
	private ZeeGallery gallery;

	SlideshowRunnable(ZeeGallery gallery, Handler handler) {
		this.gallery = gallery;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// Example with 3 items at position 2: curId is 3, which is not below the count, so the
		// selection wraps to 0.
		final int curId = gallery.getSelectedItemPosition() + 1;
		if (curId < gallery.getAdapter().getCount()) {
			gallery.setSelection(curId, true);
		} else {
			gallery.setSelection(0, true);
		}
		// Reposting this same instance lets a single removeCallbacks(this) stop the loop.
		handler.postDelayed(this, 5000);
	}
}
