/*
 * One shared instance, returned by get, passes each tag and message to Log.d.
 */
package app.logging;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger get() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
