package com.jalrorel.yourcraft.lib.core;

import com.jalrorel.sdk.external.gui.GUIController;

/**
 * Exposes GUIController under the library package.
 */

public class JalroRelGUI extends GUIController {
}
