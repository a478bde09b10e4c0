/*
 * Holds one frame bitmap and, when a cache name is given, also stores it as a PNG under "caim"
 * plus that name. evict can then drop the in-memory bitmap and loadBitmap can decode it again from
 * storage. Without a name, evict does nothing and the bitmap stays in memory. Each method
 * synchronizes on the instance because decoder and player threads share it.
 */
package com.jalrorel.demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class FrameCache {

	private Object bitmap = null;
	private String cacheName = null;

	public FrameCache(Object bitmap, String cacheName) {
		this.bitmap = bitmap;
		this.cacheName = cacheName;
		save();
	}

	/**
	 * PNG is lossless, so the quality value 90 has no effect; failures are only printed.
	 */
	private synchronized void save() {
		if ((this.bitmap == null) || (this.cacheName == null))
			return;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			((Bitmap) this.bitmap).compress(Bitmap.CompressFormat.PNG, 90, baos);
			Util.saveData("caim" + this.cacheName, baos.toByteArray(), false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void clear() {
		this.bitmap = null;
		if (this.cacheName != null)
			Util.deleteData("caim" + this.cacheName);
	}

	public synchronized Object getBitmap() {
		return this.bitmap;
	}

	/**
	 * Only drops the bitmap when a stored copy exists to reload.
	 */
	public synchronized void evict() {
		if (this.cacheName != null)
			this.bitmap = null;
	}

	/**
	 * Decodes from storage only when the bitmap is missing; if decoding fails, it returns null.
	 */
	public synchronized Object loadBitmap() {
		if ((this.bitmap == null) && (this.cacheName != null))
			try {
				this.bitmap = BitmapFactory.decodeStream(Util.openData("caim"
						+ this.cacheName, false));
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		return this.bitmap;
	}

}
