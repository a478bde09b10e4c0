package logging;

import android.util.Log;

/**
 * Writes the mediation's messages and numbered events to the Android log under the class name.
 */
public final class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger forClass(Class<?> type) {
        return new Logger(type.getSimpleName());
    }

    /**
     * Same as forClass(): a new Logger on each call, tagged with the simple class name.
     */
    public static Logger getLogger(Class<?> type) {
        return forClass(type);
    }

    public void debug(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public void log(int code, String message) {
        Log.i(tag, code + " " + message);
    }

    public void event(int code, String message) {
        // The "event " prefix sets events apart from log() lines under the same tag.
        Log.i(tag, "event " + code + " " + message);
    }
}
