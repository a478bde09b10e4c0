/*
 * Receives frames on the player thread and posts each Bitmap to the activity's UI thread as a
 * SetBitmapTask, since views must be updated there. prepareFrame does nothing, and non-Bitmap
 * objects are ignored.
 */
package com.jalrorel.demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageCallback implements FrameListener {

	private final MessageDialog parent;
	private final ImageView imageView;

	ImageCallback(MessageDialog parent, ImageView view) {
		this.parent = parent;
		imageView = view;
	}

	@Override
	public void prepareFrame() {
	}

	@Override
	public void onFrame(final Object image) {
		if ((image != null) && (image instanceof Bitmap)) {
			final Bitmap b = (Bitmap) image;
			((Activity) AppContext.activity).runOnUiThread(new SetBitmapTask(this, b));
		}
	}

	static ImageView getImageView(ImageCallback this_) {
		return this_.imageView;
	}
}
