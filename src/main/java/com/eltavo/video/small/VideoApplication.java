/*
 * Registers two activity lifecycle trackers at process start, then sets up logging and analytics
 * pre-initialisation. The ad, feedback, update-download and full analytics setup runs only when
 * the stored FIRST_PROTOCOL_OK flag is true. Update download state lives in the preferences from
 * DownloadUtils.getPrefs and is tied to the current process id.
 */
package com.eltavo.video.small;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.kwad.sdk.R;
import com.kwai.video.hodor.util.Timber;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import download.DownloadInfo;
import app.update.DownloadUtils;
import app.update.UpdateLog;
import app.update2.UpdateMonitor;

import download.DownloadQueue;

import lifecycle.ActivityLifecycleTracker;
import lifecycle.ForegroundCountRule;
import lifecycle.EnterStateRule;
import lifecycle.LiveActivitiesRule;

import config.ChannelUtils;

import sdk.Logger;
import sdk.PrivacyController;
import sdk.SdkInitCallback;

public final class VideoApplication extends Application {

    /**
     * Called once from onCreate. The gated block does not re-check the flag later, so its SDKs
     * start only on a launch where the flag is already true.
     */
    public final void initSdks() {
        Timber.plant(new Logger.LogTree());

        // Runs before the flag check on every launch. The full UMConfigure.init below uses the
        // same key and channel lookup but runs only in the gated block.
        UMConfigure.preInit(
                this,
                "YOUR_UMENG_APP_KEY",
                ChannelUtils.getChannel("zhuoyouvideosmall")
        );

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "EltaVoVideoSmall",
                Context.MODE_PRIVATE
        );
        // A missing key reads as false, so a fresh install skips the gated block.
        boolean protocolOk = prefs.getBoolean("FIRST_PROTOCOL_OK", false);

        if (protocolOk) {
            com.kwad.sdk.api.SdkConfig.Builder builder = new com.kwad.sdk.api.SdkConfig.Builder();
            builder.appId("YOUR_KS_APP_ID");
            builder.appName(getResources().getString(R.string.app_name));
            builder.nightThemeStyleAssetsFileName("ks_adsdk_night_styles.xml");
            builder.showNotification(true);
            // The static flag is set before the controller is passed to the builder and before
            // KsAdSDK.init runs.
            PrivacyController.initialized = true;
            builder.customController(PrivacyController.INSTANCE);
            builder.setInitCallback(new SdkInitCallback());

            com.kwad.sdk.api.KsAdSDK.init(this, builder.build());
            com.kwad.sdk.api.KsAdSDK.setThemeMode(1);

            FeedbackAPI.init(
                    this,
                    "YOUR_FEEDBACK_APP_KEY",
                    "YOUR_FEEDBACK_APP_SECRET"
            );
            FeedbackAPI.setTitleBarHeight(
                    getResources().getDimensionPixelOffset(com.qujie.video.small.R.dimen.setting_layout_height)
            );

            // Each update step below checks updateMonitor for null, so a null instance skips the
            // pid reset, the queue creation and both preference writes.
            final UpdateMonitor updateMonitor = UpdateMonitor.getInstance(this);
            final Context context = this;
            // 进程号变化时，重置下载中的状态
            if (updateMonitor != null && (DownloadUtils.getPrefs(context).getInt("progress_pid", -1) < 0
                    || DownloadUtils.getPrefs(context).getInt("progress_pid", -1) != Process.myPid())) {
                // Storing the pid makes a later pass in the same process find a match and skip the
                // reset. For example, stored 1234 against current 5678 writes 5678 and checks the
                // download record.
                int currentPid = Process.myPid();
                SharedPreferences.Editor prefsEditor = DownloadUtils.getPrefs(context).edit();
                prefsEditor.putInt("progress_pid", currentPid);
                prefsEditor.apply();

                final DownloadInfo downloadInfo = DownloadUtils.getDownloadInfo(context);
                if (downloadInfo != null) {
                    // Only a record left in status 2 is changed: it is set to status 1 and saved.
                    // Records in any other status stay as they are.
                    if (downloadInfo.status == 2) {
                        UpdateLog.logInfo("UpdateMonitor", "getProgressPid is changed, reset!!");
                        downloadInfo.status = 1;
                        DownloadUtils.saveDownloadInfo(context, downloadInfo);
                    }
                }
            }

            // The queue is created only when absent, so an existing queue is kept.
            if (updateMonitor != null && updateMonitor.downloadQueue == null) {
                updateMonitor.downloadQueue = new DownloadQueue(this);
            }
            if (updateMonitor != null) {
                SharedPreferences.Editor prefsEditor = DownloadUtils.getPrefs(this).edit();
                prefsEditor.putBoolean("app_type", false);
                prefsEditor.apply();
            }
            if (updateMonitor != null) {
                SharedPreferences.Editor prefsEditor = DownloadUtils.getPrefs(this).edit();
                prefsEditor.putInt("use_default_icon", com.qujie.video.small.R.mipmap.app_icon);
                prefsEditor.apply();
            }

            UMConfigure.init(
                    this,
                    "YOUR_UMENG_APP_KEY",
                    ChannelUtils.getChannel("zhuoyouvideosmall"),
                    1,
                    null
            );
            // 30000 ms, that is 30 seconds.
            MobclickAgent.setSessionContinueMillis(30000L);
            MobclickAgent.setCatchUncaughtExceptions(true);
            UMConfigure.setLogEnabled(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both trackers are registered before initSdks, so they receive activity callbacks
        // whatever the protocol flag says.
        registerActivityLifecycleCallbacks(
                new ActivityLifecycleTracker(null, ForegroundCountRule.INSTANCE, EnterStateRule.INSTANCE, 1)
        );
        registerActivityLifecycleCallbacks(
                new ActivityLifecycleTracker(LiveActivitiesRule.INSTANCE, null, null, 6)
        );
        initSdks();
    }
}
