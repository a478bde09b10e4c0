/*
 * Runs on the UI thread to set one frame bitmap on its ImageCallback's ImageView.
 */
package com.jalrorel.demo;

import android.graphics.Bitmap;

class SetBitmapTask implements Runnable {

	private final Bitmap bitmap;
	private final ImageCallback target;

	SetBitmapTask(ImageCallback target, Bitmap bitmap) {
		this.target = target;
		this.bitmap = bitmap;
	}

	public void run() {
		ImageCallback.getImageView(target).setImageBitmap(bitmap);
	}

}
