package standin;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service behind the vendor ad SDK stand-ins: no real ads. Every answer comes
 * on the main thread, as from the SDKs; a load is filled at once, and a shown ad opens, then closes
 * after SHOW_MILLIS. A tap on the open ad (tap) is a click.
 */
public final class PlainAdService {

    public static final long SHOW_MILLIS = 3000;

    private static Runnable openClick;

    private PlainAdService() {
    }

    /** Delivers an answer of the service. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void show(Runnable opened, final Runnable clicked, final Runnable closed) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            openClick = clicked;
            opened.run();
        });
        main.postDelayed(() -> {
            openClick = null;
            closed.run();
        }, SHOW_MILLIS);
    }

    /** The user taps the ad on screen; false when none is open. */
    public static boolean tap() {
        Runnable click = openClick;
        if (click != null) {
            click.run();
        }
        return click != null;
    }
}
