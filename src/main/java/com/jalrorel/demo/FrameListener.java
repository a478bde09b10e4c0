package com.jalrorel.demo;

/**
 * Receives the frames an ImageSource plays: prepareFrame before a frame is loaded, then the frame.
 */
interface FrameListener {
	public void prepareFrame();

	/**
	 * The image comes as Object; the listener must know what type its source plays.
	 */
	public void onFrame(Object image);
}
