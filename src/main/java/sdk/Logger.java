/*
 * log writes debug-level messages to Android's log. LogTree prints each Timber call at its own
 * priority, tags it "Timber" when it has no tag, and appends any throwable's stack trace on a new
 * line.
 */
package sdk;

import android.util.Log;

import com.kwai.video.hodor.util.Timber;

/**
 * The app's logger; LogTree routes the content SDK's log calls to it.
 */
public final class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static final class LogTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            Log.println(priority, tag == null ? "Timber" : tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
        }
    }
}
