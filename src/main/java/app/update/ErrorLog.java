/*
 * Logs a message and exception's text together at Android error level.
 */
package app.update;

import android.util.Log;

public final class ErrorLog {

    public static void logError(final String msg, final Exception e, final String tag) {
        Log.e(tag, msg + e);
    }

}
