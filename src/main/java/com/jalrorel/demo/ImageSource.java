/*
 * Plays a GIF on its own thread while a GifDecoder decodes on another. run waits until play has
 * been called and the decoder reports frames, which happens only once decoding has finished. It
 * then loops over the frames: it loads each from its FrameCache, passes it to the listener, evicts
 * it and waits for the frame's delay. pause holds playback between frames. After the loop ends,
 * the decoder's frames are cleared.
 */
package com.jalrorel.demo;

import java.io.InputStream;

public class ImageSource extends Thread {

	private boolean enabled = true;

	private boolean suspended = true;

	private FrameListener callback = null;

	private final GifDecoder decoder = new GifDecoder();

	private ImageSource() {
	}

	/**
	 * Returns null for a null stream or when starting either thread throws.
	 */
	public static final ImageSource createPlayer(InputStream is,
			String cacheName) {
		ImageSource source = null;
		try {
			if (is != null) {
				source = new ImageSource();
				source.decoder.decodeAsync(is, cacheName);
				source.start();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
		return source;
	}

	/**
	 * A null listener, or a source that is no longer enabled, leaves playback unchanged.
	 */
	public synchronized void play(FrameListener fc) {
		if ((fc != null) && (this.enabled)) {
			this.callback = fc;
			this.suspended = false;
			yield();
		}
	}

	public synchronized void pause() {
		this.suspended = true;
	}

	public boolean isDecoding() {
		return this.decoder.isAlive();
	}

	public int getHeight() {
		return this.decoder.getHeight();
	}

	public int getWidth() {
		return this.decoder.getWidth();
	}

	public void run() {
		try {
			int idx = 0;

			while ((this.enabled)
					&& ((this.suspended) || (this.decoder.getFrameCount() == 0)))
				Util.sleep(100);

			while (this.enabled) {
				while ((this.enabled) && (this.suspended))
					Util.sleep(100);
				if (!this.enabled)
					break;
				FrameCache cache = this.decoder.getFrame(idx);
				if (cache != null) {
					FrameListener callback = this.callback;
					callback.prepareFrame();
					Object bitmap = cache.loadBitmap();
					if (bitmap != null) {
						callback.onFrame(bitmap);
						cache.evict();
						long start = System.currentTimeMillis();
						// Delays have a floor of 10 ms, so a delay of 0, or -1 for a missing
						// frame, still waits 10 ms.
						long delay = Math.max(this.decoder.getDelay(idx), 10);
						while (Math
								.abs(System.currentTimeMillis() - start) < delay) {
							Util.sleep(20);
						}
					}
				}
				int count = this.decoder.getFrameCount();
				// The index wraps around, so with 3 frames index 2 goes back to 0. A single frame
				// is shown once, then the thread idles while enabled.
				if (count > 1) {
					idx = ++idx % count;
				} else
					while (this.enabled)
						Util.sleep(30);
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		this.decoder.clear();
	}

}
