/*
 * Paints canvases through GraphicsOGL on a dedicated maximum-priority thread, started when the
 * surface is first created. draw, on the caller's thread, hands the canvas over and blocks until
 * the drawing thread has returned from paint; endPaint then overlaps with the caller. The threads
 * share the runnable's flags, with the runnable's monitor carrying requests and oDrawWaiter
 * carrying completion signals. Surface changes and re-creation set GraphicsOGL.bNeedReinitGL,
 * which makes the drawing thread destroy and re-initialise GraphicsOGL at the current scaled size
 * before it waits again.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.android.AppCtrl;

@SuppressWarnings("unused")
public class MidletViewOGL extends MidletView {
    
    private final DrawThreadRunnable drawThreadRunnable = new DrawThreadRunnable();
    private Thread drawThread = null;
    
    private GraphicsOGL graphMain = null;

    public MidletViewOGL(Context context) {
        
        super(context);
        construct();
    }

    public MidletViewOGL(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        construct();
    }

    private final void construct() {
        
        surfHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        
        // create graphics object
        graphMain = new GraphicsOGL();
    }

    /**
     * Each surface change requests a GL re-initialisation, which the drawing thread carries out at
     * the top of its loop.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        init();
        
        GraphicsOGL.bNeedReinitGL = true;
    }
    
    public void surfaceCreated(SurfaceHolder holder) {
        
        super.surfaceCreated(holder);
        
        init();

        // The thread is created once per view; a surface created again later reuses it and only
        // requests re-initialisation.
        if (drawThread == null) {
            
            drawThread = new Thread(drawThreadRunnable);
            drawThread.setPriority(Thread.MAX_PRIORITY);
            drawThread.start();
        } 
        else
            GraphicsOGL.bNeedReinitGL = true;
    }

    public void draw(Canvas cnvsSource) {
 
        if (isReady() == false || cnvsSource == null || AppCtrl.bStatePause) {
            Utils.sleep(0x1e);
            return;
        }
        
        synchronized (surfHolder) {
            
            // --- wait for old draw call
            synchronized(drawThreadRunnable.oDrawWaiter) {
                
                // A request still in progress (bDraw set) must finish first, so only one canvas at
                // a time is handed to the drawing thread.
                if (drawThreadRunnable.bDraw)
                    try { drawThreadRunnable.oDrawWaiter.wait(); } catch (Exception ee) { }
            }
            
            // --- send new draw call
            synchronized (drawThreadRunnable) {
                
                // bMainThreadContinue is cleared before notify so the wait below can tell whether
                // this request has been painted.
                drawThreadRunnable.canvas = cnvsSource;
                drawThreadRunnable.bDraw = true;
                drawThreadRunnable.bMainThreadContinue = false;
                drawThreadRunnable.notify();
            }
            
            // --- wait for this call
            synchronized(drawThreadRunnable.oDrawWaiter) {
                
                // The drawing thread sets this flag right after paint returns and before endPaint,
                // so draw returns once painting is done.
                if (drawThreadRunnable.bMainThreadContinue == false)
                    try { drawThreadRunnable.oDrawWaiter.wait(); } catch (Exception ee) { }
            }
        }
    }
    
    /**
     * Clears bRun and wakes the thread, then joins it, so the thread's final GraphicsOGL.destroy
     * has run before this returns.
     */
    public void destroy() {
        
        if (drawThreadRunnable != null) {
            
            synchronized (drawThreadRunnable) {
                drawThreadRunnable.bDraw = false;
                drawThreadRunnable.bRun = false;
                drawThreadRunnable.notify();
            }
            
            try { drawThread.join(); }
            catch (Exception ee) { }
            drawThread = null;
        }
    }
    
    protected void init() { }
    
    /**
     * Loop run on the drawing thread: it waits for the surface, initialises GraphicsOGL, and then
     * repeatedly re-initialises if asked, waits for a request, paints it and signals completion.
     */
    private class DrawThreadRunnable implements Runnable {

        private static final String DEBUG_TAG = "DRAWTH_CLS";
        
        public boolean bRun = true;
        /**
         * Set by draw when a canvas is waiting; cleared by the drawing thread once that request is
         * finished or dropped.
         */
        public boolean bDraw = false;
        public boolean bMainThreadContinue = false;
        public Object oDrawWaiter = new Object();
        public Canvas canvas = null;

        private long lDebugTime = 0;
        
        public void run() {
            
            Utils.sleep(0x1F4);
                        
            // --- wait for surface
            while( isReady() == false )
                Utils.sleep(0x32);
            
            // Cleared before the first init so that a surfaceChanged seen before this point does
            // not trigger an immediate second init.
            GraphicsOGL.bNeedReinitGL = false;
            int[] iSurfaceSize = getSize();
            GraphicsOGL.init( getHolder(), iSurfaceSize[0], iSurfaceSize[1] );
            
            while (bRun) {

                // While paused, any waiting draw call is released at once and its canvas dropped,
                // so the caller is not left blocked; the loop then checks again after 100 ms.
                if (AppCtrl.bStatePause) {
                    
                    try{ Thread.sleep(100);}catch(Exception e){}
                    
                    synchronized(oDrawWaiter) {
                        
                        bMainThreadContinue = true;
                        canvas = null;
                        bDraw = false;
                        oDrawWaiter.notify();
                    }
                    continue;
                }
                
                if (GraphicsOGL.bNeedReinitGL) {

                    Utils.sleep(0x1F4);
                    
                    GraphicsOGL.destroy();

                    GraphicsOGL.bNeedReinitGL = false;
                    
                    int[] iSurfaceSize1 = getSize();
                    
                    GraphicsOGL.init( getHolder(), iSurfaceSize1[0], iSurfaceSize1[1] );
                }
                
                // --- wait for command
                synchronized (this) {
                    
                    if (bDraw == false)
                        try { wait(); }
                        catch (InterruptedException ee) { }
                }
                
                try {
                    
                    // bRun is checked after waking because destroy also notifies the thread to
                    // stop, and no paint should run then.
                    if (bRun)
                        {
                                GraphicsOGL.beginPaint();
                                canvas.paint(graphMain);
                                
                                synchronized (oDrawWaiter) {
                                        bMainThreadContinue = true;
                                        oDrawWaiter.notify();
                                }
                                
                                GraphicsOGL.endPaint();
                        }
                }
                finally {
                    
                    // Resets the request and wakes the waiter even if paint throws, so a failed
                    // frame still releases the caller in draw.
                    synchronized(oDrawWaiter) {
                        
                        canvas = null;
                        bDraw = false;
                        bMainThreadContinue = true;
                        oDrawWaiter.notify();
                    }
                }
            }
            
            GraphicsOGL.destroy();
        }

    } // DrawThreadRunnable
} // MidletViewOGL
