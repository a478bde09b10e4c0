// Stand-in for androidx.core.app.ActivityCompat (androidx.core is not served): the permission request
// the app makes, passed on to the framework's Activity.requestPermissions; the framework answers through
// Activity.onRequestPermissionsResult.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
