package javax.microedition.lcdui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.midlet.MidletAppConfig;

/**
 * Low-level screen painted through the current MidletView. The view hands its key and touch
 * events to the current canvas, which turns them into the MIDP key and pointer calls.
 */
public abstract class Canvas extends Displayable {
    
    public static final int UP     = 1;
    public static final int DOWN   = 6;
    public static final int LEFT   = 2;
    public static final int RIGHT  = 5;
    public static final int FIRE   = 8;
    public static final int GAME_A = 9;
    public static final int GAME_B = 10;
    public static final int GAME_C = 11;
    public static final int GAME_D = 12;
    
    public static final int KEY_NUM0  = 48;
    public static final int KEY_NUM1  = 49;
    public static final int KEY_NUM2  = 50;
    public static final int KEY_NUM3  = 51;
    public static final int KEY_NUM4  = 52;
    public static final int KEY_NUM5  = 53;
    public static final int KEY_NUM6  = 54;
    public static final int KEY_NUM7  = 55;
    public static final int KEY_NUM8  = 56;
    public static final int KEY_NUM9  = 57;
    public static final int KEY_STAR  = 42;
    public static final int KEY_POUND = 35;
    
    /**
     * Pairs of {canvas key code, game action}: the D-pad codes MidletView passes through and the
     * usual phone keypad layout.
     */
    private static final int[][] GAME_ACTION_MAP = {
            { 19,       UP },
            { 20,       DOWN },
            { 21,       LEFT },
            { 22,       RIGHT },
            { 23,       FIRE },
            { KEY_NUM2, UP },
            { KEY_NUM8, DOWN },
            { KEY_NUM4, LEFT },
            { KEY_NUM6, RIGHT },
            { KEY_NUM5, FIRE },
            { KEY_NUM1, GAME_A },
            { KEY_NUM3, GAME_B },
            { KEY_NUM7, GAME_C },
            { KEY_NUM9, GAME_D }
    };
    
    /**
     * Set by MidletView when the view size changes and by Display when the canvas becomes current.
     */
    int iWidth  = 0;
    /**
     * Both are 0 until the view or Display sets a size.
     */
    int iHeight = 0;
    
    /**
     * Last position reported to pointerPressed/pointerDragged, for the drag ignore zone.
     */
    private int iLastPointerX = 0;
    /**
     * A press resets these, so the first drag is measured from where the finger went down.
     */
    private int iLastPointerY = 0;
    
    /**
     * Motion event as MidletView hands it on, its coordinates already scaled to canvas pixels.
     */
    public interface CanvasMotionEvent {
        public int getAction();
        public int getActionMasked();
        public int getActionIndex();
        public int getFlags();
        public long getDownTime();
        public long getEventTime();
        public float getX();
        public float getY();
        public float getPressure();
        public float getSize();
        public int getPointerCount();
        public int getPointerId(int pointerIndex);
        public int findPointerIndex(int pointerId);
        public float getX(int pointerIndex);
        public float getY(int pointerIndex);
        public float getPressure(int pointerIndex);
        public float getSize(int pointerIndex);
        public float getRawX();
        public float getRawY();
        public float getXPrecision();
        public float getYPrecision();
    }
    
    protected Canvas() {
        
        super();
    }
    
    protected abstract void paint(Graphics g);
    
    /**
     * Paints at once through the current view; nothing is painted while the canvas is not shown
     * or there is no view.
     */
    public void repaint() {
        
        MidletView view = AndroidUtils.midletview;
        if (view != null && isShown())
            view.draw(this);
    }
    
    protected void sizeChanged(int w, int h) {
        
    }
    
    public int getWidth() {
        
        return iWidth;
    }
    
    public int getHeight() {
        
        return iHeight;
    }
    
    /**
     * Returns 0 for a key code with no game action.
     */
    public int getGameAction(int keyCode) {
        
        // The first matching pair wins, e.g. KEY_NUM8 (56) gives DOWN (6). A code listed twice
        // keeps its first action.
        for (int i = 0; i < GAME_ACTION_MAP.length; i++) {
            if (GAME_ACTION_MAP[i][0] == keyCode)
                return GAME_ACTION_MAP[i][1];
        }
        return 0;
    }
    
    protected void keyPressed(int keyCode) {
        
    }
    
    protected void keyRepeated(int keyCode) {
        
    }
    
    protected void keyReleased(int keyCode) {
        
    }
    
    protected void pointerPressed(int x, int y) {
        
    }
    
    protected void pointerDragged(int x, int y) {
        
    }
    
    protected void pointerReleased(int x, int y) {
        
    }
    
    /**
     * Keys with no canvas code are left to the view's default handling.
     */
    boolean dispatchKeyEvent(KeyEvent event) {
        
        // keyPressed and the other key methods receive this canvas code, not the Android key code.
        final int key = MidletView.getCanvasKey(event.getKeyCode());
        if (key == MidletView.CANVAS_KEY_UNDEF)
            return false;
        
        switch (event.getAction()) {
            
            case KeyEvent.ACTION_DOWN:
                // A held key arrives as further ACTION_DOWN events with a growing repeat count;
                // only the first is a press.
                if (event.getRepeatCount() > 0)
                    keyRepeated(key);
                else
                    keyPressed(key);
                break;
                
            case KeyEvent.ACTION_UP:
                keyReleased(key);
                break;
                
            // Other actions, such as ACTION_MULTIPLE, are not consumed but still pause the thread.
            default:
                SystemClock.sleep(MidletAppConfig.ON_KEY_ACTION_UI_THREAD_SLEEP);
                return false;
        }
        
        // The sleep runs on the thread delivering events, so it holds back the next event by the
        // configured time.
        SystemClock.sleep(MidletAppConfig.ON_KEY_ACTION_UPDOWN_UI_THREAD_SLEEP);
        return true;
    }
    
    /**
     * Only the first pointer is followed. A move smaller than the ignore zone on both axes is
     * dropped; a cancelled gesture ends as a release.
     */
    boolean dispatchTouchEvent(CanvasMotionEvent event) {
        
        // Coordinates are truncated to whole pixels, e.g. 10.9 becomes 10.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        
        switch (event.getActionMasked()) {
            
            case MotionEvent.ACTION_DOWN:
                iLastPointerX = x;
                iLastPointerY = y;
                pointerPressed(x, y);
                SystemClock.sleep(MidletAppConfig.ON_TOUCH_ACTION_UI_THREAD_SLEEP);
                return true;
                
            case MotionEvent.ACTION_MOVE:
                // The reference point moves only when a drag is reported, so slow moves still add
                // up. E.g. with a zone of 5, steps of 2 px report a drag on the third step, at 6
                // px. With IGNORE_POINTER_DRAGGED set, no drag is ever reported, though the event
                // is still consumed.
                if (!MidletAppConfig.IGNORE_POINTER_DRAGGED
                        && (Math.abs(x - iLastPointerX) >= MidletAppConfig.ACTION_MOVE_IGNORE_ZONE
                            || Math.abs(y - iLastPointerY) >= MidletAppConfig.ACTION_MOVE_IGNORE_ZONE)) {
                    iLastPointerX = x;
                    iLastPointerY = y;
                    pointerDragged(x, y);
                }
                SystemClock.sleep(MidletAppConfig.ON_TOUCH_ACTION_MOVE_UI_THREAD_SLEEP);
                return true;
                
            case MotionEvent.ACTION_UP:
            // A cancel is reported as a release, so every pointerPressed is followed by a
            // pointerReleased.
            case MotionEvent.ACTION_CANCEL:
                pointerReleased(x, y);
                SystemClock.sleep(MidletAppConfig.ON_TOUCH_ACTION_UI_THREAD_SLEEP);
                return true;
        }
        // Other actions, such as a second pointer going down or up, are not consumed and do not
        // pause the thread.
        return false;
    }
}
