/*
 * Vibro does nothing unless EnableVibro is set. The Vibrator service is fetched on first use and
 * cached, and the no-argument form vibrates for 250 ms.
 */
import android.content.Context;
import android.os.Vibrator;

public class MG_SYSTEM_DRIVER {

    public static Vibrator vibrator;
    public static boolean EnableVibro;

    public static void Vibro() {
        Vibro (250);
    }

    public static void Vibro(int time) {
        if (!EnableVibro) return;
        if (vibrator == null) {
            vibrator = (Vibrator) MG_SYSTEM.context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        vibrator.vibrate(time);
    }

    public static void ShowBrowser(String s)
    {

    }

}
