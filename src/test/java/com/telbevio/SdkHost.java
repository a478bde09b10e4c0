package com.telbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.SdkCore;
import com.telbevio.sdk.TelbeVio;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.TelbeVioServer;

/**
 * The host game's part for the rewards SDK, under Robolectric: it starts the local server stand-in,
 * points the SDK at it (system property telbevio.server), initializes the SDK as a game does, and
 * starts each Activity the SDK asks for, as Android would. Shared by the example and the tests.
 */
public final class SdkHost {

    public final TelbeVioServer server;
    public final Activity game;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private Boolean ready;

    private SdkHost(TelbeVioServer server) {
        this.server = server;
        // Set before the SDK is initialized so it can find this server; stop clears it.
        System.setProperty(SdkCore.SERVER_PROPERTY, server.address());
        game = open(Robolectric.buildActivity(Activity.class));
    }

    /** The server and a game screen, the SDK not yet initialized. */
    public static SdkHost create() throws Exception {
        return new SdkHost(new TelbeVioServer());
    }

    /** As a game starts the SDK: TelbeVio.externalInitialize, waiting for its listener. */
    public static SdkHost start() throws Exception {
        SdkHost host = create();
        host.initialize();
        return host;
    }

    public boolean initialize() {
        // The listener may answer on another thread; ready stays null until it does, which is what
        // await waits for.
        TelbeVio.externalInitialize(game.getApplicationContext(), ok -> ready = ok);
        // Up to 10 s of wall time, idling the main looper meanwhile.
        if (!await(() -> ready != null, 10000)) {
            throw new AssertionError("the SDK's listener was not told");
        }
        return ready;
    }

    public void stop() {
        // A controller whose Activity already finished throws; that is ignored so the rest and the
        // server still stop.
        for (ActivityController<? extends Activity> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        server.stop();
        System.clearProperty(SdkCore.SERVER_PROPERTY);
    }

    /** Runs the main looper until the condition holds (requests answer on the request thread). */
    public static boolean await(BooleanSupplier condition, long ms) {
        // Idles and checks before testing the deadline, so even ms = 0 gets one check. Returns
        // false on timeout or interrupt.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        // Added before setup, so stop also reaches a screen whose setup threw.
        opened.add(controller);
        return controller.setup().get();
    }

    /** Starts the Activity that the given screen asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public Activity next(Activity from) {
        // Each getNextStartedActivity call consumes the intent it returns; a start made through
        // the application context is looked for second.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        try {
            // Needs an explicit component: the class is loaded by the name it holds.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return open(Robolectric.buildActivity(cls, intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        return open(Robolectric.buildActivity(cls, intent));
    }

    /** The view of the given id name (looked up as the SDK does, by name). */
    public static View view(Activity activity, String name) {
        return activity.findViewById(id(activity, name));
    }

    public static int id(Context context, String name) {
        // 0 when the package has no id of that name.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The texts the screen shows, in layout order (the example prints them). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static boolean online() {
        return RequestManager.getInstance().isOnline();
    }
}
