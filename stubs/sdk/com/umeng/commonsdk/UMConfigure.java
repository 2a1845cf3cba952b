/* Stand-in for the Umeng analytics SDK's configuration (not the real SDK): it only logs the calls. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    /**
     * Only the channel is logged; the app key and context are ignored and nothing is registered
     * with Umeng.
     */
    public static void preInit(Context context, String appKey, String channel) {
        Log.i("UMConfigure", "stand-in preInit channel=" + channel);
    }

    /**
     * The key, push secret and context are ignored and no SDK is started, unlike Umeng's init.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "stand-in init channel=" + channel + " deviceType=" + deviceType);
    }

    /**
     * Logs even when disabling, whereas Umeng's switch silences the SDK's own log output.
     */
    public static void setLogEnabled(boolean enabled) {
        Log.i("UMConfigure", "stand-in setLogEnabled " + enabled);
    }
}
