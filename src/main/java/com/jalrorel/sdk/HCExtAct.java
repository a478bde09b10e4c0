/*
 * Dispatches external requests by code through a lazily created singleton: act tracks an event,
 * attempts the demo unlock purchase, or shows a wait screen or message box through HCLib's GUI.
 * For the two GUI actions it returns a Runnable that closes the window shown; for the demo unlock
 * it returns a Boolean, and otherwise null. Nothing happens while HCLib is inactive, and any
 * Throwable raised inside act is swallowed, so the call returns null.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.GUI;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.WindowController;

import java.util.Hashtable;

public class HCExtAct {

    public static final int TRACK = 0;
    public static final int DEMO_UNLOCK = 1;
    public static final int SHOW_PROGRESS_DIALOG = 2;
    public static final int SHOW_MESSAGE_BOX = 3;

    private static HCExtAct processor;

    /**
     * Synchronized so concurrent first calls still create one shared instance.
     */
    public static final synchronized HCExtAct getInstance() {
        if (processor == null) {
            processor = new HCExtAct();
        }
        return processor;
    }

    /**
     * params is read by key: what and params for TRACK; title and text for both dialogs; and, for
     * the message box, buttons as a String array and button_callbacks as a Runnable array.
     */
    public Object act(int what, Hashtable params) {
        if (!HCLib.isActive()) return null;

        try {
            if (what == TRACK) {
                Utils.track((String) params.get("what"), (String) params.get("params"));
            } else if (what == DEMO_UNLOCK) {
                YourCraftProfile prof = ProfileManager.getActiveProfile();
                // Returns FALSE without trying a purchase when no profile is active or the demo
                // product is not supported.
                if (prof == null || YourCraftProfile.isDemoProductSupported() == false) {
                    return Boolean.FALSE;
                } else {
                    // 9999 is the demo unlock product
                    return new Boolean(prof.purchaseProduct(9999));
                }
            } else if (what == SHOW_PROGRESS_DIALOG) {
                GUI gui = HCLib.getGUI();
                if (gui != null) {
                    String sTitle = (String) params.get("title");
                    String sText = (String) params.get("text");
                    WindowController w = gui.showWaitScreen(new Label(sText), null);
                    // When the GUI returns no window, act falls through to return null, so the
                    // caller gets no close handle.
                    if (w != null) return createWindowControllerCloseRunnable(w);
                }
            } else if (what == SHOW_MESSAGE_BOX) {
                GUI gui = HCLib.getGUI();
                if (gui != null) {
                    String sTitle = (String) params.get("title");
                    String sText = (String) params.get("text");
                    String[] sButtons = (String[]) params.get("buttons");
                    final Runnable[] button_callbacks = (Runnable[]) params.get("button_callbacks");
    
                    OnResultListener butCallback = null;
                    Button[] buttons = null;
                    if (sButtons != null && sButtons.length > 0) {
                        buttons = new Button[sButtons.length];
                        for (int idx = 0; idx < buttons.length; idx++) {
                            buttons[idx] = new Button(sButtons[idx], null, null, null);
                        }
                        // Built only when buttons exist; it receives the pressed button index and
                        // runs the callback at that index, ignoring a null or negative result, an
                        // index past the callbacks array, and a null entry, so result 1 with two
                        // callbacks runs the second.
                        butCallback = new OnResultListener() {
                            public void onResult(Object result) {
                                try {
                                    int idx = result == null ? -1 : ((Integer)result).intValue();
                                    if (idx >= 0) {
                                        if (button_callbacks != null && button_callbacks.length > idx) {
                                            Runnable r = button_callbacks[idx];
                                            if (r != null) {
                                                r.run(); 
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    }
                    WindowController w = gui.showMessageBox(new Label(sTitle), new Label(sText), buttons, butCallback);
                    if (w != null) return createWindowControllerCloseRunnable(w);
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    private HCExtAct() {
        super();
    }

    /**
     * The returned Runnable closes the window and prints, rather than throws, any exception from
     * close.
     */
    private Runnable createWindowControllerCloseRunnable(final WindowController wc) {
        return new java.lang.Runnable() {
            public void run() {
                try {
                    if (wc != null) {
                        wc.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private OnResultListener createRunnableRunOnResultListener(final Runnable action) {
        return new OnResultListener() {
            public void onResult(Object result) {
                try {
                    if (action != null) {
                        action.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
