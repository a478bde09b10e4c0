/*
 * Draws a full-screen translucent overlay by tiling a 64x64 image of one ARGB colour over the clip
 * rectangle, and claims every key, pointer and drag event so that nothing beneath it receives
 * input.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Fader extends GUIWidget {
    	/**
    	 * ARGB colour of every fog pixel; its alpha byte counts because the image is created with
    	 * processAlpha set to true.
    	 */
    	private static final int COLOR = 0xA0000000;
    	private static final int H = 64;
    	private static final int W = 64;
    	private Image imgFog = null;
        public void draw(RenderContext p_renderContext, GUIRect rClip)
        {
        	try {
        	Graphics g = p_renderContext.graphics;
			final int w = GUIEngine.getGUIEngine().getScreenWidth();
			final int h = GUIEngine.getGUIEngine().getScreenHeight();
        	g.setClip(0, 0, w, h);
        	// The image is built on the first draw and reused after that.
        	if (imgFog == null) {
        		int size = W * H;
        		int[] rgb = new int[size]; 
        		for (int i = 0; i < size; ++i) {
        			rgb[i] = COLOR;
        		}
        		imgFog = Image.createRGBImage(rgb, W, H, true);
        	}
        	final int top = rClip.getTop();
        	final int bot = rClip.getBottom();
        	final int left = rClip.getLeft();
        	final int right = rClip.getRight();
        	int y = top;
        	// Tiles step by 64 from the clip's top-left corner and continue past the bottom and
        	// right edges, so a partial last tile is still drawn; a clip 0..100 high gets rows at
        	// 0 and 64.
        	while (y <= bot + 1) {
        		int x = left;
                while (x <= right + 1) {
                    g.drawImage(imgFog, x, y, Graphics.TOP | Graphics.LEFT);
                    x += W;
                }
                y += H;
        	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        
		@Override
		public synchronized boolean isFullscreen() {
			return false;
		}


		public void process(GUIRect rClip, GUIRect updatedRect) {
			// STUB 
		}
		
		@Override
		protected boolean isTakePointer(GUIPoint ptClick) {
			return true;
		}
		
		protected boolean isTakeDrag() {
			return true;
		}


		public boolean onKeyEvent(int keyCode, int eventType) {
			return true;
		}


		public boolean onPointerEvent(int eventType, int x, int y) {
			return true;
		}


		
}
