/* Stand-in for the Alibaba feedback SDK (not the real SDK): it only logs the calls. */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public final class FeedbackAPI {
    public static void init(Application application, String appKey, String appSecret) {
        Log.i("FeedbackAPI", "stand-in init");
    }

    public static void setTitleBarHeight(int height) {
        Log.i("FeedbackAPI", "stand-in setTitleBarHeight " + height);
    }

    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "stand-in openFeedbackActivity");
    }

    public static void setBackIcon(int resId) {
        Log.i("FeedbackAPI", "stand-in setBackIcon " + resId);
    }
}
