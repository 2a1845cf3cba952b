/* Stand-in for the Umeng analytics SDK's agent (not the real SDK): it only logs the calls. */
package com.umeng.analytics;

import android.util.Log;

public final class MobclickAgent {
    /**
     * Only logs; Umeng's agent would use this value as the background time after which a session
     * ends.
     */
    public static void setSessionContinueMillis(long millis) {
        Log.i("MobclickAgent", "stand-in setSessionContinueMillis " + millis);
    }

    /**
     * No crash handler is installed or removed here.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        Log.i("MobclickAgent", "stand-in setCatchUncaughtExceptions " + enabled);
    }
}
