/*
 * Stand-in for the Alibaba feedback SDK (not the real SDK): it logs the calls, and opening the
 * feedback screen shows a toast saying that the SDK's screen was asked for.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

public final class FeedbackAPI {
    private static Application application;

    public static void init(Application application, String appKey, String appSecret) {
        FeedbackAPI.application = application;
        Log.i("FeedbackAPI", "stand-in init");
    }

    public static void setTitleBarHeight(int height) {
        Log.i("FeedbackAPI", "stand-in setTitleBarHeight " + height);
    }

    /**
     * Shows a toast, and only after init; the real feedback SDK opens its feedback screen.
     */
    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "stand-in openFeedbackActivity");
        if (application != null) {
            Toast.makeText(application, "Feedback SDK stand-in: the feedback screen was asked for", Toast.LENGTH_SHORT).show();
        }
    }

    public static void setBackIcon(int resId) {
        Log.i("FeedbackAPI", "stand-in setBackIcon " + resId);
    }
}
