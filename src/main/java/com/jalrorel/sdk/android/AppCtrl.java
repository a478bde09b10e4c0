package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalrorel.sdk.HCExtAct;
import com.jalrorel.sdk.HCMIDlet;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.midlet.LinkPackages;
import javax.microedition.midlet.MidletAppConfig;

/**
 * Controller that Application creates and forwards everything to. It makes the game's HCAppBase
 * (class named by MidletAppConfig.M_C_N) and the HCMIDlet the library needs, and passes the
 * Activity's lifecycle and input on to the game.
 */
public class AppCtrl implements Runnable {

    /** the Activity the application runs in */
    public static Activity context;

    /** the running controller */
    public static AppCtrl appcontrol;

    /** two-letter language code from the launch intent, or null for the device locale */
    public static String preDefLang;

    /** true between onPause and onResume */
    public static volatile boolean bStatePause = false;

    /**
     * Each listener is kept only once. onStart and onStop call a copy of the list, so a listener
     * may add another while it is being called, and the new one is called from the next event on.
     */
    private static final Vector statusListeners = new Vector();

    /**
     * Belongs to one Activity. getAddLayout makes a new one when the context has changed.
     */
    private static LinearLayout addLayout;

    /** the game's controller */
    private HCAppBase app;

    public interface ApplicationStatusListener {
        void onStart();

        void onStop();
    }

    /**
     * The MIDlet the library works with. The game class is not a MIDlet, so redraw requests are
     * passed to its forceRedraw(), which it declares for this.
     */
    private static final class GameMIDlet extends HCMIDlet {
        private final Object game;

        GameMIDlet(Object game) {
            this.game = game;
        }

        protected void forceRedraw() {
            // Walks up from the game's class, because getDeclaredMethod finds only methods the
            // class itself declares, not inherited ones.
            for (Class c = game.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod("forceRedraw", new Class[0]);
                    m.setAccessible(true);
                    m.invoke(game, new Object[0]);
                    // Only the first forceRedraw found, the most derived one, is called.
                    return;
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                    // Any other failure, such as no access or an exception thrown by forceRedraw,
                    // ends the search. The redraw is then skipped without notice.
                    return;
                }
            }
        }

        // The game gets its lifecycle through HCAppBase's hooks, not through the MIDlet's.
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /**
     * Each new controller replaces the static context and appcontrol, so the last one made is the
     * one the statics refer to.
     */
    public AppCtrl(Activity app) {
        context = app;
        appcontrol = this;
    }

    public static void addApplicationStatusListener(ApplicationStatusListener listener) {
        // Adding a listener again changes nothing, so it is called once per event however often it
        // was added.
        if (!statusListeners.contains(listener))
            statusListeners.addElement(listener);
    }

    /** J2ME system properties the application may read, from the device */
    public static void initSystemProperties() {
        // preDefLang only takes effect if it is set before onCreate calls this.
        String lang = preDefLang != null ? preDefLang : Locale.getDefault().getLanguage();
        System.setProperty("microedition.locale", lang);
        System.setProperty("microedition.platform", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
    }

    /**
     * Layout for ad views, laid over the game's content; made on first use.
     */
    public static synchronized LinearLayout getAddLayout() {
        // A view belongs to the context it was made with, so a new layout is made when the
        // Activity has changed.
        if (addLayout == null || addLayout.getContext() != context) {
            final LinearLayout layout = new LinearLayout(context);
            addLayout = layout;
            // addContentView has to run on the UI thread. The layout is returned at once, possibly
            // before it is attached.
            context.runOnUiThread(new Runnable() {
                public void run() {
                    context.addContentView(layout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
        }
        return addLayout;
    }

    /** true while the permission or terms step is pending */
    public boolean getNeedWhile() {
        // Activities other than Application never have a pending step.
        return context instanceof Application ? ((Application) context).getNeedWhile() : false;
    }

    /** the values the application was started with (the launch intent's extras) */
    public Map getDnach() {
        Map map = new HashMap();
        // No intent or no extras gives an empty map, never null.
        Bundle extras = context.getIntent() != null ? context.getIntent().getExtras() : null;
        if (extras != null) {
            for (String key : extras.keySet())
                map.put(key, extras.get(key));
        }
        return map;
    }

    /** ends the application: the Activity is finished on its UI thread */
    public void destroy() {
        // finish is posted to the UI thread, so destroy may be called from any thread.
        context.runOnUiThread(this);
    }

    /**
     * The Runnable that destroy posts. Calling it directly finishes the Activity on the caller's
     * thread.
     */
    public void run() {
        context.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        // The properties are set before the game class is made, so its constructor can already
        // read them.
        initSystemProperties();
        // Android needs requestWindowFeature before the content is set, so the window is set up
        // before the game's onCreate, which may set content.
        applyWindowConfig();
        // A missing class name falls back to "Main" in the default package.
        if (MidletAppConfig.M_C_N == null)
            MidletAppConfig.M_C_N = "Main";
        try {
            app = (HCAppBase) Class.forName(MidletAppConfig.M_C_N).newInstance();
        } catch (Exception e) {
            // A game class that cannot be found, made or cast to HCAppBase ends onCreate, with the
            // class name as the message.
            throw new RuntimeException(MidletAppConfig.M_C_N, e);
        }
        // hcApp and midlet are set before app.onCreate, so the game can already use the library
        // during its own onCreate.
        AndroidUtils.hcApp = app;
        AndroidUtils.midlet = new GameMIDlet(app);
        app.onCreate(savedInstanceState);
    }

    private void applyWindowConfig() {
        Window window = context.getWindow();
        if (MidletAppConfig.FULL_SCREEN) {
            context.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (MidletAppConfig.KEEP_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (MidletAppConfig.HIDE_NAVIGATION)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void onStart() {
        // Listeners hear onStart before the game does.
        Object[] listeners = statusListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            ((ApplicationStatusListener) listeners[i]).onStart();
        // app stays null until onCreate has made the game. Until then the lifecycle calls reach
        // only the listeners.
        if (app != null)
            app.onStart();
    }

    public void onResume() {
        // The flag is cleared before the game's onResume, so the game sees itself running while it
        // resumes.
        bStatePause = false;
        if (app != null)
            app.onResume();
        LinkPackages.setState(LinkPackages.STATE_RUN);
        AndroidUtils.fireActivityEvent(3);
    }

    public void onPause() {
        // The flag is set before the game's onPause runs.
        bStatePause = true;
        if (app != null)
            app.onPause();
        LinkPackages.setState(LinkPackages.STATE_PAUSE);
    }

    public void onStop() {
        Object[] listeners = statusListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
            ((ApplicationStatusListener) listeners[i]).onStop();
        if (app != null)
            app.onStop();
    }

    /** HCAppBase has no restart hook: onStart follows */
    public void onRestart() {
    }

    public void onDestroy() {
        if (app != null)
            app.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (app != null)
            app.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (app != null)
            app.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (app != null)
            app.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (app != null)
            app.onRestoreInstanceState(savedInstanceState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (app != null)
            app.onWindowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no game every event counts as not handled.
        return app != null && app.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return app != null && app.dispatchTouchEvent(event);
    }

    public boolean dispatchTrackballEvent(MotionEvent event) {
        return app != null && app.dispatchTrackballEvent(event);
    }

    public boolean onBackPressed() {
        return app != null && app.onBackPressed();
    }

    /** s4e start: the game is made and started in onCreate, so there is nothing left to start */
    public void start() {
    }

    /** s4e stop: the game stops, which ends the application */
    public void stop() {
        if (app != null)
            app.stop();
    }

    /** requests from outside modules (the demo module), answered by HCExtAct */
    public Object act(int op, Hashtable data) {
        // op and data are passed unchanged to the shared HCExtAct instance.
        return HCExtAct.getInstance().act(op, data);
    }
}
