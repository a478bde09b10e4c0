/*
 * Paints a canvas straight onto the SurfaceView's surface on the calling thread. Each frame locks
 * the surface and clips to the scaled canvas rectangle shifted by the global offsets. It then
 * translates by the graphics object's own translation plus those offsets and lets the source
 * canvas paint through a GraphicsCanvas aimed at the locked surface canvas.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.jalrorel.sdk.android.AppCtrl;

@SuppressWarnings("unused")
public class MidletViewCanvas extends MidletView {
    
    private static final String DEBUG_TAG = "MIDLVW_CANVAS";
    
    private GraphicsCanvas graphMain         = null;
    private android.graphics.Canvas         canvasBackbuffer = null;
    private Bitmap bitmapBackbuffer    = null;
    
    public MidletViewCanvas(Context context) {
        
        super(context);
        construct();
    }

    public MidletViewCanvas(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        construct();
    }

    private final void construct() {
        
        surfHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);

        // create graphics object
        graphMain = new GraphicsCanvas();
    }

    long lastTime = System.currentTimeMillis();

    public void draw(Canvas cnvsSource) {
        
        // The frame is skipped entirely when the view is not ready, when no canvas is given, or
        // while AppCtrl.bStatePause is set.
        if (isReady() == false || cnvsSource == null || AppCtrl.bStatePause)
            return;
        
        android.graphics.Canvas cnvsTarget = null;
        try {
            // Locking on surfHolder serialises frames drawn from different threads. lockCanvas can
            // return null, and in that case the frame is dropped.
            synchronized (surfHolder) {
                cnvsTarget = surfHolder.lockCanvas();
                if (cnvsTarget == null) {
                    return;
                }
                // save and restore bracket the clip and translation so they do not carry over into
                // later frames.
                cnvsTarget.save();

                cnvsTarget.clipRect( 0 + iGlobalCanvasDX,
                                     0 + iGlobalCanvasDY,
                                     iWidth + iGlobalCanvasDX,
                                     iHeight + iGlobalCanvasDY);
                
                cnvsTarget.translate(graphMain.iTranslateX + iGlobalCanvasDX, graphMain.iTranslateY + iGlobalCanvasDY);

                // override source canvas
                graphMain.canvas = cnvsTarget;
                graphMain.needSaveCanvas = true;
                cnvsSource.paint(graphMain);

                cnvsTarget.restore();
            }
        }
        finally {
            // Posting happens in finally, so a paint that throws still unlocks the surface.
            if (cnvsTarget != null)
                surfHolder.unlockCanvasAndPost(cnvsTarget);
        }
    }

    protected void init() {
        
        getSize();
    }

} // MidletViewCanvas
