/* Stand-in for the Kuaishou content/ad SDK entry point (not the real SDK): it records init and logs the calls. */
package com.kwad.sdk.api;

import android.content.Context;
import android.util.Log;

public final class KsAdSDK {
    static boolean initialized;
    private static final KsLoadManager LOAD_MANAGER = new StandInLoadManager();

    public static void init(Context context, SdkConfig config) {
        Log.i("KsAdSDK", "stand-in init appId=" + config.appId + " appName=" + config.appName);
        initialized = true;
        if (config.initCallback != null) {
            config.initCallback.onSuccess();
        }
    }

    /**
     * Only logs; the real SDK applies the theme mode to its pages.
     */
    public static void setThemeMode(int mode) {
        Log.i("KsAdSDK", "stand-in setThemeMode " + mode);
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
