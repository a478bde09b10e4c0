/*
 * Holds global static input state: pointer position, tap and drag flags, and one boolean per
 * logical key, fed by canvas callbacks. Key presses and releases are stored in a fixed array and
 * applied one per process call, so a press and release that arrive together still show as separate
 * frames. For multi-touch, only the first touch id reaches the pointer handlers, and other touches
 * are ignored until it lifts.
 */
package com.jalrorel.sdk.external.gui;

import javax.microedition.lcdui.Canvas;

class GUIInput {

    public static int prevPtX;
    public static int prevPtY;
    public static boolean PtDrag;
    public static boolean PtTap;
    public static boolean PtDoubleTap;
    public static int PtX;
    public static int PtY;
    public static boolean KeySoftRight;
    public static boolean KeySoftLeft;
    public static boolean KeyPaused;
    public static boolean KeyLeft;
    public static boolean KeyRight;
    public static boolean KeyUp;
    public static boolean KeyDown;
    public static boolean KeyJogUp;
    public static boolean KeyJogDown;
    public static boolean KeyPound;
    public static boolean KeyStar;
    public static boolean KeyFire;
    public static boolean KeyDownLeft;
    public static boolean KeyDownRight;
    public static boolean KeyUpLeft;
    public static boolean KeyUpRight;
    public static boolean KeyVolUp;
    public static boolean KeyVolDown;
    public static boolean AnyKey;
    public static boolean KeyChange;
    public static int keyCode;
    private static Canvas canvas;
    private static final int LAST_KEY_EVENTS = 1023;
    private static final int MAX_KEY_EVENTS = LAST_KEY_EVENTS + 1;

    /**
     * Each row holds a key code and a pressed flag, 1 or 0; the array has MAX_KEY_EVENTS rows.
     */
    private static int[][] keyEvents = new int[MAX_KEY_EVENTS][2];
    /**
     * A value of -1 for both means the queue is empty. Once topEvent reaches LAST_KEY_EVENTS it
     * stops growing, so later events overwrite that last slot.
     */
    private static int bottomEvent, topEvent;

    /**
     * -1 means no touch is being tracked.
     */
    private static int keyboardTouchId = -1;

    private static long lastTapTime;

    public static void init(Canvas c) {
        canvas = c;
    }

    public static void deinit() {
        canvas = null;
    }

    /**
     * Clears the tap, drag and key flags. Pointer positions, keyCode and the volume-key flags are
     * left as they are.
     */
    public static void resetKeys() {
        PtDrag = false;
        PtDoubleTap = false;
        PtTap = false;
        AnyKey = false;

        KeyPaused = false;
        KeyJogDown = false;
        KeyJogUp = false;
        KeyPound = false;
        KeyStar = false;
        KeyChange = false;
        KeySoftRight = false;
        KeySoftLeft = false;
        KeyDownLeft = false;
        KeyDownRight = false;
        KeyUpLeft = false;
        KeyUpRight = false;
        KeyFire = false;
        KeyDown = false;
        KeyUp = false;

        KeyRight = false;
        KeyLeft = false;

    }

    /**
     * Codes 0 to 6 map to logical keys. Any other code only updates keyCode and, on a press,
     * AnyKey. For code -5, the pressed value is ignored, so a release also latches KeyPaused.
     */
    public static void setKey(int c, boolean pressed) {
        keyCode = c;
        // the pause key only latches and does not count as a key press
        if (c == -5) {
            KeyPaused = true;
            return;
        }
        if (c == 5) {
            KeySoftLeft = pressed;
        } else if (c == 6) {
            KeySoftRight = pressed;
        } else if (c == 0) {
            KeyUp = pressed;
        } else if (c == 2) {
            KeyLeft = pressed;
        } else if (c == 3) {
            KeyRight = pressed;
        } else if (c == 1) {
            KeyDown = pressed;
        } else if (c == 4) {
            KeyFire = pressed;
        }

        if (pressed) {
            AnyKey = true;
        }

    }

    /**
     * Restarts at slot 0 when the queue was empty. AnyKey is raised at once, before process
     * applies the event.
     */
    public static void keyPressed(int key) {
        if (topEvent < 0) {
            bottomEvent = 0;
        }
        if (topEvent < LAST_KEY_EVENTS) {
            topEvent++;
        }

        int[] e = keyEvents[topEvent];
        e[0] = key;
        e[1] = 1;

        AnyKey = true;
    }

    public static void keyReleased(int key) {
        if (topEvent < 0) {
            bottomEvent = 0;
        }
        if (topEvent < LAST_KEY_EVENTS) {
            topEvent++;
        }

        int[] e = keyEvents[topEvent];
        e[0] = key;
        e[1] = 0;
    }

    /**
     * Applies only the oldest pending event; when it is the last one, the queue resets to empty.
     */
    public static void process() {
        if (bottomEvent >= 0) {
            int[] e = keyEvents[bottomEvent];
            setKey(e[0], e[1] != 0);
            if (++bottomEvent > topEvent) {
                bottomEvent = -1;
                topEvent = -1;
            }
        }
    }

    /**
     * Ignored while a tap or drag is in progress. The start point becomes both the current and the
     * previous position.
     */
    public static void pointerPressed(int x, int y) {
        if (PtTap | PtDrag) {
            return;
        }
        prevPtX = PtX = x;
        prevPtY = PtY = y;
        PtTap = true;
        lastTapTime = System.currentTimeMillis();

    }

    /**
     * Only ends an active gesture, and keeps the release point as the final position.
     */
    public static void pointerReleased(int x, int y) {
        if (!(PtTap | PtDrag)) {
            return;
        }

        PtX = x;
        PtY = y;
        PtDrag = false;
        PtTap = false;
    }

    /**
     * Needs an active tap. The old position moves into prevPt so callers can compute the drag
     * delta, and PtTap stays true during the drag.
     */
    public static void pointerDragged(int x, int y) {
        if (!PtTap) {
            return;
        }

        prevPtX = PtX;
        prevPtY = PtY;
        PtX = x;
        PtY = y;
        PtDrag = true;
        PtTap = true;
    }

    public static void touchPressed(int touchId, int x, int y) {
        // The first touch id is captured and later touches are ignored. Release and drag only act
        // for that same id.
        if (keyboardTouchId == -1) {
            keyboardTouchId = touchId;
            pointerPressed(x, y);
        }
    }

    public static void touchReleased(int touchId, int x, int y) {
        if (keyboardTouchId == touchId) {
            keyboardTouchId = -1;
            pointerReleased(x, y);
        }
    }

    public static void touchDragged(int touchId, int x, int y) {
        if (keyboardTouchId == touchId) {
            pointerDragged(x, y);
        }
    }
}
