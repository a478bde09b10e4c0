package javax.microedition.lcdui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.HCAppBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Static glue between the MIDP layer, the SDK and Android (AppCtrl.context is the Activity).
 */
public final class AndroidUtils {
    
    public static MIDlet midlet = null;
    public static MidletView midletview = null;
    public static HCAppBase hcApp = null;
    
    /**
     * True when the game draws through the MIDP layer (MidletView/Canvas); false when GraphicsOGL
     * draws the SDK over the host's own GL frame.
     */
    public static boolean bMIDPLayerMode = false;
    
    /**
     * 0 landscape, 1 portrait; any other value forces nothing.
     */
    public static int iForcedOrientation = -1;
    
    /**
     * The demo module's command receiver, set by the module; null when there is none.
     */
    public static Object androidDemoModule = null;
    
    /**
     * Name of the shared preferences file and key that hold the install referrer.
     */
    public static final String REFERRER_PARAM = "referrer";
    
    /**
     * Value that, put in the table given to sharedProperties, deletes its key.
     */
    public static final Object sharedPropertiesDeleteKey = new Object();
    
    private static final String SHARED_PROPERTIES_NAME = "shared_properties_";
    
    /**
     * The Canvas that Display shows, null while it shows none (set by Display.setCurrent).
     */
    static Canvas currentCanvas = null;
    
    /**
     * Event 3 is the Activity's resume (WebPaymentPurchaser).
     */
    public interface ActivityEventListener {
        void onActivityEvent(int event);
    }
    
    /**
     * Vector synchronizes each call, so listeners can be added and removed from any thread.
     */
    private static final Vector<ActivityEventListener> activityListeners = new Vector<ActivityEventListener>();
    
    private AndroidUtils() {
    }
    
    public static Canvas getCurrentCanvas() {
        return currentCanvas;
    }
    
    public static void addActivityStatusListener(ActivityEventListener listener) {
        // A listener added twice is held once, so it gets each event once.
        if (!activityListeners.contains(listener))
            activityListeners.addElement(listener);
    }
    
    public static void removeActivityStatusListener(ActivityEventListener listener) {
        activityListeners.removeElement(listener);
    }
    
    /**
     * Hands an Activity event to every listener; a listener may remove itself meanwhile.
     */
    public static void fireActivityEvent(int event) {
        // The loop runs over a snapshot. A listener removed during the pass still gets this event,
        // and one added during it waits for the next.
        Object[] listeners = activityListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((ActivityEventListener) listeners[i]).onActivityEvent(event);
        }
    }
    
    /**
     * Direct buffer in native byte order, as GL pointers need.
     */
    public static IntBuffer createDirectIntBuffer(int size) {
        // The size counts ints, at 4 bytes each, e.g. size 16 allocates 64 bytes.
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }
    
    public static Matrix getTransformMatrix(int transform, int x, int y) {
        Matrix matrix = new Matrix();
        fillTransformMatrix(matrix, transform, x, y);
        return matrix;
    }
    
    /**
     * Sets matrix to the MIDP sprite transform (mirror first, then clockwise rotation about the
     * origin), then moves it by x, y.
     */
    public static void fillTransformMatrix(Matrix matrix, int transform, int x, int y) {
        matrix.reset();
        switch (transform) {
            case 2: // TRANS_MIRROR
                matrix.setScale(-1, 1);
                break;
            case 5: // TRANS_ROT90
                matrix.setRotate(90);
                break;
            case 3: // TRANS_ROT180
                matrix.setRotate(180);
                break;
            case 6: // TRANS_ROT270
                matrix.setRotate(270);
                break;
            case 7: // TRANS_MIRROR_ROT90
                // The mirror comes before the rotation, so (1, 0) becomes (-1, 0) and then (0,
                // -1).
                matrix.setScale(-1, 1);
                matrix.postRotate(90);
                break;
            case 1: // TRANS_MIRROR_ROT180
                matrix.setScale(-1, 1);
                matrix.postRotate(180);
                break;
            case 4: // TRANS_MIRROR_ROT270
                matrix.setScale(-1, 1);
                matrix.postRotate(270);
                break;
            default: // TRANS_NONE
                break;
        }
        // The translation is last, so x, y place the transformed image and are not rotated
        // themselves.
        matrix.postTranslate(x, y);
    }
    
    /**
     * A resource from the assets; a leading '/' is ignored. Null when there is no such asset.
     */
    public static InputStream getResourceAsStream(String name) {
        if (name == null || AppCtrl.context == null) return null;
        while (name.startsWith("/")) name = name.substring(1);
        try {
            return AppCtrl.context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * A mutable image is returned as it is; an immutable one is copied into a new mutable image.
     */
    public static Image convertImageToMutable(Image src) {
        if (src.isMutable()) return src;
        // The copy is ARGB_8888 and mutable, whatever the source config; the filename is kept.
        return Image.createImage(src.bitmap.copy(Bitmap.Config.ARGB_8888, true), src.filename);
    }
    
    public static boolean checkPermission(String permission) {
        // AppCtrl.context must be set before this is called.
        return AppCtrl.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Deletes dir with everything in it; also takes a plain file.
     */
    public static boolean deleteDirectory(File dir) {
        // listFiles gives null for a plain file or an unreadable directory; then only delete is
        // tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // The children's results are ignored. The result is false whenever dir itself
                // stays, e.g. because a child could not be removed.
                deleteDirectory(files[i]);
            }
        }
        return dir.delete();
    }
    
    /**
     * The application's licensing/billing public key. The project holds none, so there is none.
     */
    public static String getAM_BASE64_PUBLIC_KEY() {
        return null;
    }
    
    /**
     * Persistent string properties, one shared preferences file per slot. With props null it only
     * reads; otherwise it writes props (a value of sharedPropertiesDeleteKey removes that key).
     * Returns the slot's properties after the call.
     */
    public static Hashtable sharedProperties(int slot, Hashtable props) {
        // Each slot has its own file, e.g. slot 2 uses "shared_properties_2". AppCtrl.context must
        // be set.
        SharedPreferences prefs = AppCtrl.context.getSharedPreferences(SHARED_PROPERTIES_NAME + slot, Context.MODE_PRIVATE);
        if (props != null) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Enumeration e = props.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                Object value = props.get(key);
                // The marker is compared by identity. Any other value is stored as its string
                // form, e.g. Integer 5 as "5".
                if (value == sharedPropertiesDeleteKey) {
                    editor.remove(String.valueOf(key));
                } else {
                    editor.putString(String.valueOf(key), String.valueOf(value));
                }
            }
            // commit writes at once on the calling thread, and the read below sees these changes.
            editor.commit();
        }
        
        Hashtable<String, String> result = new Hashtable<String, String>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Values that are not strings are left out of the result.
            if (entry.getValue() instanceof String)
                result.put(entry.getKey(), (String) entry.getValue());
        }
        return result;
    }
    
    public static void showToast(final String msg, final boolean longTime) {
        final Context context = AppCtrl.context;
        // The toast is posted to the UI thread, so this may be called from any thread.
        AppCtrl.context.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
