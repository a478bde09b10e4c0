package com.jalrorel.demo;

import android.app.Activity;
import android.view.View;

/**
 * Empty top-level view laid over the activity's content; dialogs are shown once it is on screen.
 */
class OverlayView extends View {

	OverlayView(Activity activity) {
		super(activity);
	}

	/** True once the view is attached to the window and visible. */
	boolean isVisible() {
		// isShown is true only while the view is attached and it and every ancestor are visible.
		return isShown();
	}
}
