/*
 * Pairs one frame's cached image with its display delay in milliseconds.
 */
package com.jalrorel.demo;

class GifFrame {
	public FrameCache image;
	public int delay;

	public GifFrame(FrameCache image, int delay) {
		this.image = image;
		this.delay = delay;
	}
}
