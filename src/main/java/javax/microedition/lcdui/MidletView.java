/*
 * Bridges an Android SurfaceView to MIDP-style canvases. It tracks surface and size readiness,
 * forwards key and touch input to whichever Canvas AndroidUtils reports as current, and converts
 * Android key codes to canvas key codes. The view is ready only after both surfaceCreated and the
 * first accepted onSizeChanged. Each accepted size goes through setCanvasSize, which computes the
 * scaled size under SIZE_SYNCH, pushes it to the current canvas, then calls the subclass init and
 * requests a repaint. Touch events are wrapped in one reused proxy that scales coordinates by the
 * configured resolution factors.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.midlet.MidletAppConfig;

public abstract class MidletView extends SurfaceView implements SurfaceHolder.Callback {
    
    /**
     * Optional table of {from, to} pairs that getCanvasKey applies after CANVAS_KEY_MAP; null
     * turns remapping off. It is volatile so that a table assigned by another thread is seen by
     * key dispatch.
     */
    protected static volatile int[][] keyRemap = null;

    private static final String DEBUG_TAG   = "ROOT_MIDLVW";
    
    /**
     * Rows of {Android key code, canvas key code}, searched in order by getCanvasKey. The first
     * matching row wins, and any key code without a row yields CANVAS_KEY_UNDEF unless keyRemap
     * catches it.
     */
    private static final int[][] CANVAS_KEY_MAP = {
            { KeyEvent.KEYCODE_0,           Canvas.KEY_NUM0 },
            { KeyEvent.KEYCODE_1,           Canvas.KEY_NUM1 },
            { KeyEvent.KEYCODE_2,           Canvas.KEY_NUM2 },
            { KeyEvent.KEYCODE_3,           Canvas.KEY_NUM3 },
            { KeyEvent.KEYCODE_4,           Canvas.KEY_NUM4 },
            { KeyEvent.KEYCODE_5,           Canvas.KEY_NUM5 },
            { KeyEvent.KEYCODE_6,           Canvas.KEY_NUM6 },
            { KeyEvent.KEYCODE_7,           Canvas.KEY_NUM7 },
            { KeyEvent.KEYCODE_8,           Canvas.KEY_NUM8 },
            { KeyEvent.KEYCODE_9,           Canvas.KEY_NUM9 },
            { KeyEvent.KEYCODE_STAR,        Canvas.KEY_STAR },
            { KeyEvent.KEYCODE_POUND,       Canvas.KEY_POUND },
            { KeyEvent.KEYCODE_DPAD_UP,     19 },
            { KeyEvent.KEYCODE_DPAD_DOWN,   20 },
            { KeyEvent.KEYCODE_DPAD_LEFT,   21 },
            { KeyEvent.KEYCODE_DPAD_RIGHT,  22 },
            { KeyEvent.KEYCODE_DPAD_CENTER, 23 },
            { KeyEvent.KEYCODE_BACK,        1048560 },
            { KeyEvent.KEYCODE_MENU,        1048561 },
            { KeyEvent.KEYCODE_A,           1048562 },
            { KeyEvent.KEYCODE_B,           1048563 },
            { KeyEvent.KEYCODE_X,           1048564 },
            { KeyEvent.KEYCODE_Y,           1048565 }
    };
    /**
     * Result of getCanvasKey for an unmapped key; getCanvasKey also tests for the literal 0 when
     * choosing what to look up in keyRemap.
     */
    public static final int CANVAS_KEY_UNDEF = 0;

    /**
     * DX and DY shift where MidletViewCanvas clips and translates drawing on the surface. DW and
     * DH are added to the view size in setCanvasSize before scaling.
     */
    public static int iGlobalCanvasDX       = 0;
    public static int iGlobalCanvasDY       = 0;
    public static int iGlobalCanvasDW       = 0;
    public static int iGlobalCanvasDH       = 0;

    public  SurfaceHolder       surfHolder   = null;
 
    /**
     * A single proxy reused for every touch event; dispatchTouchEvent swaps in the new MotionEvent
     * before each call, so its contents are only valid during that dispatch.
     */
    private final MotionEventProxy mMotionEventProxy = new MotionEventProxy();
    
    /**
     * Set by the first accepted onSizeChanged and cleared by destroy; isReady combines it with
     * bCreated.
     */
    private boolean             bStateReady  = false;
    /**
     * Follows the SurfaceHolder callbacks: true between surfaceCreated and surfaceDestroyed.
     */
    private boolean             bCreated     = false;
 
    /**
     * Stays true until a size in the expected orientation is accepted; while it is set,
     * onSizeChanged drops sizes that contradict AndroidUtils.iForcedOrientation.
     */
    protected boolean           bInitializing = true;
    
    /**
     * Guards iWidth and iHeight so that getSize reads a matching pair while setCanvasSize writes
     * them on another thread.
     */
    protected final Object      SIZE_SYNCH  = new Object();
    /**
     * Holds the scaled canvas size, not the raw view size; see setCanvasSize.
     */
    protected int               iWidth      = 0;
    protected int               iHeight     = 0;
 
    protected final Paint paint = new Paint();

    private Canvas keyDispatchCanvas = null;
    private Canvas touchDispatchCanvas = null;
    
    public MidletView(Context context) {
        
        super(context);
        construct();
    }

    public MidletView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        construct();
    }

    /**
     * Shared by both constructors. It makes the view focusable so it can receive key events,
     * registers this view for surface callbacks, and sets the touch scale once from
     * MidletAppConfig.
     */
    private final void construct() {
        
        bStateReady = false;
        
        setFocusable( true );
        setFocusableInTouchMode( true );

        surfHolder = getHolder();
        surfHolder.addCallback( this );
        
        mMotionEventProxy.setScale(MidletAppConfig.RESOLUTION_SCALE_FACTOR_X, MidletAppConfig.RESOLUTION_SCALE_FACTOR_Y);
    }

    /**
     * Drawing needs both an existing surface and an accepted initial size; either flag alone is
     * not enough.
     */
    public boolean isReady() {
        
        return bStateReady && bCreated;
    }
    
    /**
     * Empty here, because size changes arrive through onSizeChanged instead; MidletViewOGL
     * overrides it.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    
    public void surfaceCreated(SurfaceHolder holder) {
        
        bCreated = true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        
        bCreated = false;
    }

    protected abstract void init();
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        
        // During initialisation a portrait size (w < h) is ignored when iForcedOrientation is 0,
        // and a landscape size (w > h) when it is 1. For example, a 480x800 report under
        // orientation 0 neither sets the canvas size nor marks the view ready. A square size
        // passes either check.
        if (bInitializing
                && (  AndroidUtils.iForcedOrientation == 0 && w < h
                    || AndroidUtils.iForcedOrientation == 1 && w > h) ) {
            Log.d(DEBUG_TAG, "skip wrong orientation");
            return;
        }
        
        super.onSizeChanged(w, h, oldw, oldh);
        setCanvasSize(w, h);

        // Only the first accepted size makes the view ready; later calls just resize.
        if (bInitializing) {
            
            bInitializing = false;
            bStateReady = true;
        }
    }

    /**
     * Regaining focus requests key focus again. In either case the current canvas is told whether
     * it is now current, and then a repaint is requested.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);
        
        if (hasWindowFocus)
            requestFocus();
        
        javax.microedition.lcdui.Canvas canvasCurrent = AndroidUtils.getCurrentCanvas();
        if (canvasCurrent != null) {
            canvasCurrent.setStateCurrent(hasWindowFocus);
        }
        repaintCurrent();
    }

    /**
     * Any exception from repaint is swallowed so that focus and size callbacks do not fail because
     * of canvas state.
     */
    protected void repaintCurrent() {
        
        try {
            javax.microedition.lcdui.Canvas canvasCurrent = AndroidUtils.getCurrentCanvas();
            if (canvasCurrent != null)
                canvasCurrent.repaint();
        }
        catch (Exception e) { }
    }

    /**
     * Clears only readiness, so isReady turns false and the subclasses' draw returns early; the
     * surface flag is left as it is.
     */
    public void destroy() {
    
        bStateReady = false;
    }

    /**
     * A negative width or height means the view's current dimension is used. Example: width 480,
     * iGlobalCanvasDW 0 and X factor 0.5 give (480 + 0) * 0.5 = 240, and the int cast truncates
     * any fraction. The current canvas receives the size in its fields before sizeChanged runs,
     * and after that the subclass init runs and a repaint is requested.
     */
    public void setCanvasSize(int width, int height) {

        synchronized(SIZE_SYNCH){
            
            iWidth  = ( width  > -1 ? width : getWidth()   ) + iGlobalCanvasDW;
            iHeight = ( height > -1 ? height: getHeight() ) + iGlobalCanvasDH;
            
            iWidth = (int)(iWidth * MidletAppConfig.RESOLUTION_SCALE_FACTOR_X);
            iHeight = (int)(iHeight * MidletAppConfig.RESOLUTION_SCALE_FACTOR_Y);
        }
        
        javax.microedition.lcdui.Canvas canvasCurrent = AndroidUtils.getCurrentCanvas();
        if (canvasCurrent != null) {
            
            canvasCurrent.iWidth = iWidth;
            canvasCurrent.iHeight = iHeight;
            
            canvasCurrent.sizeChanged(iWidth, iHeight);
        }
        init();
        repaintCurrent();
    }

    /**
     * Returns a new {width, height} array of the scaled size, read under SIZE_SYNCH so the two
     * values belong together.
     */
    public int[] getSize() {

        synchronized(SIZE_SYNCH){
            
            return new int[] {
                    iWidth, iHeight };
        }
    }

    /**
     * Convert native key code to MIDP LCD Canvas code.
     * @param keycode Native key code.
     * @return MIDP LCD Canvas code.
     */
    public static final int getCanvasKey(int keycode) {
        
        // First stage: fixed table lookup. For example, KEYCODE_5 gives Canvas.KEY_NUM5, and an
        // unlisted code gives 0.
        int intCanvasKey = 0;
        for (int j = 0; j < CANVAS_KEY_MAP.length; j++) {
            if (CANVAS_KEY_MAP[j][0] == keycode) {
                intCanvasKey = CANVAS_KEY_MAP[j][1];
                break;
            }
        }
        
        // Second stage, only when keyRemap is set. It looks up the table result, or the raw
        // Android code if the table had no row, in keyRemap's first column and returns the second
        // column of the first hit. With no hit, the table result (possibly 0) is returned.
        if (keyRemap != null) {
            int iCanvasKey = intCanvasKey == 0 ? keycode : intCanvasKey;
            for (int i = 0; i < keyRemap.length; i++) {
                if (keyRemap[i][0] == iCanvasKey)
                    return keyRemap[i][1];
            }
        }
       
        return intCanvasKey;
    }
   
    /**
     * Paints the given canvas onto the surface. The implementations here return without drawing
     * when given null, when not ready, or when paused.
     */
    public abstract void draw(Canvas cnvsSource);

    /**
     * Final so subclasses cannot bypass routing: if there is a current canvas, it handles the
     * event and its result is returned. Otherwise the thread sleeps 10 ms before normal view
     * handling.
     */
    public final boolean dispatchKeyEvent(KeyEvent event) {
        
        Canvas canvasCurrent = AndroidUtils.getCurrentCanvas();
        keyDispatchCanvas = canvasCurrent;
        if (canvasCurrent != null) {
            boolean ret = canvasCurrent.dispatchKeyEvent(event);
            keyDispatchCanvas = null;
            return ret;
        }
        SystemClock.sleep(10);
        
        return super.dispatchKeyEvent(event);
    }

    /**
     * Same routing as key events, except the event is wrapped in the shared proxy so the canvas
     * sees scaled coordinates.
     */
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        
        touchDispatchCanvas = AndroidUtils.getCurrentCanvas();
        if (touchDispatchCanvas != null) {
            mMotionEventProxy.setMotionEvent(ev);
            boolean ret = touchDispatchCanvas.dispatchTouchEvent(mMotionEventProxy);
            touchDispatchCanvas = null;
            return ret;
        }
        SystemClock.sleep(10);
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Adapts an Android MotionEvent to the canvas motion interface. getX and getY, including their
     * per-pointer forms, are multiplied by the scale factors, while raw coordinates, precision,
     * times and pointer ids pass through unchanged.
     */
    private static final class MotionEventProxy implements javax.microedition.lcdui.Canvas.CanvasMotionEvent {

        private MotionEvent mMotionEvent;
        
        private float mScaleX = 1.0f;
        private float mScaleY = 1.0f;
        private boolean mScaleEnabled = false;

        public void setMotionEvent(MotionEvent event) {
            mMotionEvent = event;
        }
        
        public MotionEvent getMotionEvent() {
            return mMotionEvent;
        }

        /**
         * Scaling switches on only when a factor differs from 1.0, so the unscaled case skips the
         * multiplication. For example, setScale(0.5f, 0.5f) makes a touch at x 600 report 300.
         */
        public void setScale(float scaleX, float scaleY) {
            mScaleX = scaleX;
            mScaleY = scaleY;
            mScaleEnabled = (mScaleX != 1.0f) || (mScaleY != 1.0f);
        }
        
        public boolean isScaleEnabled() {
            return mScaleEnabled;
        }
        
        @Override
        public int getAction() {
            return mMotionEvent.getAction();
        }

        @Override
        public int getActionMasked() {
            return mMotionEvent.getActionMasked();
        }
        
        @Override
        public int getActionIndex() {
            return mMotionEvent.getActionIndex();
        }

        @Override
        public int getFlags() {
            return mMotionEvent.getFlags();
        }

        @Override
        public long getDownTime() {
            return mMotionEvent.getDownTime();
        }

        @Override
        public long getEventTime() {
            return mMotionEvent.getEventTime();
        }

        @Override
        public float getX() {
            return mScaleEnabled ? mMotionEvent.getX() * mScaleX : mMotionEvent.getX();
        }

        @Override
        public float getY() {
            return mScaleEnabled ? mMotionEvent.getY() * mScaleY : mMotionEvent.getY();
        }

        @Override
        public float getPressure() {
            return mScaleEnabled ? mMotionEvent.getPressure() * mScaleX : mMotionEvent.getPressure();
        }

        @Override
        public float getSize() {
            return mScaleEnabled ? mMotionEvent.getSize() * mScaleX : mMotionEvent.getSize();
        }

        @Override
        public int getPointerCount() {
            return mMotionEvent.getPointerCount();
        }

        @Override
        public int getPointerId(int pointerIndex) {
            return mMotionEvent.getPointerId(pointerIndex);
        }

        @Override
        public int findPointerIndex(int pointerId) {
            return mMotionEvent.findPointerIndex(pointerId);
        }

        @Override
        public float getX(int pointerIndex) {
            return mScaleEnabled ? mMotionEvent.getX(pointerIndex) * mScaleX : mMotionEvent.getX(pointerIndex);
        }

        @Override
        public float getY(int pointerIndex) {
            return mScaleEnabled ? mMotionEvent.getY(pointerIndex) * mScaleY : mMotionEvent.getY(pointerIndex); 
        }

        @Override
        public float getPressure(int pointerIndex) {
            return mScaleEnabled ? mMotionEvent.getPressure(pointerIndex) * mScaleX : mMotionEvent.getPressure(pointerIndex);
        }

        @Override
        public float getSize(int pointerIndex) {
            return  mScaleEnabled ? mMotionEvent.getSize(pointerIndex) * mScaleX : mMotionEvent.getSize(pointerIndex);
        }

        @Override
        public float getRawX() {
            return mMotionEvent.getRawX();
        }

        @Override
        public float getRawY() {
            return mMotionEvent.getRawY();
        }
        @Override
        public float getXPrecision() {
            return mMotionEvent.getXPrecision();
        }
        @Override
        public float getYPrecision() {
            return mMotionEvent.getYPrecision();
        }
    }
    
}
