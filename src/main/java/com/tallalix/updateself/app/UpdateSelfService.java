/*
 * Runs an in-app self-update: an Android service receives intents carrying a "startFlag" integer
 * and passes each one to a single per-process instance, which turns the flag into a message on its
 * handler. Update queries run as QueryTask on UpdateMonitor's executor, store their results in
 * shared preferences and post messages that show dialogs or notifications or start a download.
 * Download results come back through onStatusChanged, which updates the stored DownloadInfo, may
 * restart, notify or install, and posts MSG_START_STOP_SELF. Steps share state through the
 * singleton's fields and the preferences from DownloadUtils.getPrefs, so keys such as
 * "downInfoStr" that one step writes are read by later steps.
 */
package com.tallalix.updateself.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.tallalix.updateself.activity.UpdateDialogActivity;
import com.liulishuo.okdownload.StatusUtil;
import com.qujie.video.small.R;

import config.ConfigReader;
import download.DownloadInfo;
import download.HttpClient;
import app.update2.DownloadManager;
import app.update2.UpdateMonitor;
import task.DownloadJob;
import util.FileSizeFormat;
import ui.ForegroundTracker;
import app.update.ApkInstallTask;
import app.update.ApkInstaller;
import app.update.DownloadUtils;
import app.update.NetworkTypeDetector;
import app.update.NotificationHelper;
import app.update.UpdateLog;
import util.DeviceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Two kinds of instance exist: the one Android creates for start intents, and the one built by
 * getInstance with an application context that does the work and listens to the download manager.
 */
public class UpdateSelfService extends Service implements DownloadManager.ProgressListener {

    private static final String TAG = "updateSelf";
    /**
     * Each code is both a handler message "what" and a value of the "startFlag" intent extra,
     * because handleStartIntent sends the extra unchanged as the message code; the public ones are
     * those meant to arrive by intent.
     */
    private static final int MSG_RETRY_QUERY = 1002;
    public static final int MSG_START_QUERY = 1001;
    public static final int MSG_START_QUERY_MANUAL = 1005;
    public static final int MSG_START_INSTALL = 4001;
    public static final int MSG_START_NEW = 2001;
    private static final int MSG_START_RESUME = 2002;
    public static final int MSG_START_PAUSE = 2003;
    public static final int MSG_RESUME_PAUSE = 2004;
    private static final int MSG_SHOW_UPDATE_DIALOG = 3001;
    private static final int MSG_SHOW_PAUSE_DOWNLOAD_DIALOG = 3002;
    public static final int MSG_SURE_PAUSE_DOWNLOAD_DIALOG = 3003;
    private static final int MSG_SHOW_DOWNLOADING_DIALOG = 3004;
    private static final int MSG_SHOW_NO_ENOUGH_SPACE_DIALOG = 3005;
    private static final int MSG_RESHOW_DOWNLOADING_DIALOG = 3006;
    public static final int MSG_START_STOP_SELF = 5001;
    private static final int MSG_TOASTMSG = 6001;
    private static final int MSG_TOAST_NETERROR_MSG = 6002;
    private static final int MSG_START_QUERY_SUCCESS = 1004;
    /**
     * Created only by getInstance, and only in the main process; every start intent is routed
     * through it.
     */
    public static UpdateSelfService sInstance;
    public Context mContext;
    public DownloadManager mUpdater;
    public UpdateMonitor mUpdateManager;
    public NotificationHelper mNotifier;
    public NetworkTypeDetector mNetworkState;
    /**
     * Gate for queryOnce: it is cleared when a query starts and set again only by the
     * MSG_START_QUERY_SUCCESS handler, so at most one query chain starts until that message
     * arrives.
     */
    public boolean mQueryFinished = true;
    /**
     * Set by the message that started the latest query; QueryTask reads it to bypass the
     * "auto_update" preference and to decide whether to show toasts.
     */
    public boolean mIsManualClick = false;
    /** Wi-Fi restarts of a failed download since the last finished one. */
    public int mWifiRestarts = 0;
    /**
     * The handler binds to the looper of the thread that builds the instance, so every case below
     * runs on that thread; returning false lets Handler's own handleMessage run afterwards.
     */
    public final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            UpdateLog.logInfo(TAG, "handleMessage msg what is:" + msg.what);
            switch (msg.what) {
                case MSG_START_QUERY:
                    mIsManualClick = false;
                    queryOnce(UpdateSelfService.this);
                    break;
                case MSG_START_QUERY_MANUAL:
                    mIsManualClick = true;
                    queryOnce(UpdateSelfService.this);
                    break;
                case MSG_START_QUERY_SUCCESS: {
                    HttpClient.UpdateInfo upInfo = DownloadUtils.getUpdateInfo(mContext);
                    if (mUpdateManager != null) {
                        // Falls back to a 24-hour timer when no update info is stored; otherwise
                        // it uses the server's intervalHours.
                        mUpdateManager.setTimerInterval(upInfo == null ? 24 : upInfo.intervalHours);
                        mQueryFinished = true;
                        // Formatting and then parsing the current time drops the milliseconds:
                        // 12:00:00.750 is stored as 12:00:00.000, and a parse failure stores 0.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long time;
                        try {
                            time = format.parse(format.format(new Date())).getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                            time = 0L;
                        }
                        SharedPreferences.Editor editor = DownloadUtils.getPrefs(mContext).edit();
                        editor.putLong("key_query_last_time", time);
                        editor.apply();
                    }
                    break;
                }
                // arg1 carries the count of the attempt that failed, so the next QueryTask gets
                // count + 1; onPostExecute stops sending this message after count 5.
                case MSG_RETRY_QUERY:
                    queryUpdate(msg.arg1 + 1);
                    break;
                case MSG_START_RESUME:
                    resumeDownNewUpdate(UpdateSelfService.this);
                    break;
                case MSG_START_PAUSE:
                    startDownload(false);
                    break;
                case MSG_RESUME_PAUSE:
                    startDownload(true);
                    break;
                case MSG_START_INSTALL:
                    // Installation runs on the shared executor rather than on the handler thread.
                    UpdateMonitor.executor.submit(new ApkInstallTask(mContext));
                    mHandler.removeMessages(MSG_START_STOP_SELF);
                    mHandler.obtainMessage(MSG_START_STOP_SELF).sendToTarget();
                    break;
                case MSG_START_NEW:
                    HttpClient.UpdateInfo updateInfo = DownloadUtils.getUpdateInfo(mContext);
                    if (updateInfo == null) {
                        return false;
                    }
                    // Update types 4 and 5 are the background kinds, which map to downloadType 2
                    // in startDownNewUpdate; if no update info is stored, the message is dropped.
                    startDownNewUpdate(UpdateSelfService.this, updateInfo, updateInfo.type == 4 || updateInfo.type == 5);
                    break;
                case MSG_SHOW_UPDATE_DIALOG:
                    showUpdateDialog();
                    break;
                case MSG_SHOW_PAUSE_DOWNLOAD_DIALOG:
                    showPauseDownloadDialog();
                    break;
                case MSG_SURE_PAUSE_DOWNLOAD_DIALOG:
                    showSurePauseDownloadDialog();
                    break;
                case MSG_SHOW_DOWNLOADING_DIALOG:
                    showDownloadingDialog();
                    break;
                case MSG_SHOW_NO_ENOUGH_SPACE_DIALOG:
                    showNoEnoughSpaceDialog();
                    break;
                case MSG_RESHOW_DOWNLOADING_DIALOG:
                    reshowDownloadingDialog();
                    break;
                case MSG_TOASTMSG:
                    Toast.makeText(mContext, R.string.updateself_no_new, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_TOAST_NETERROR_MSG:
                    Toast.makeText(mContext, R.string.updateself_network_error, Toast.LENGTH_SHORT).show();
                    break;
                // Every finished download path posts this code, but here it only logs an error;
                // the Android service is already stopped by onStartCommand.
                case MSG_START_STOP_SELF:
                    UpdateLog.logError(TAG, "Who call MSG_STOP_SELF,5001");
                    break;
            }
            return false;
        }
    });

    /**
     * Builds the worker instance; the application context keeps the singleton from holding on to a
     * short-lived context. If UpdateMonitor has no instance, the notifier, downloader and network
     * fields stay null.
     */
    public UpdateSelfService(Context context) {
        super();
        UpdateLog.logInfo(TAG, "init from UpdateSelfService pid = " + Process.myPid());
        mContext = context.getApplicationContext();
        mUpdateManager = UpdateMonitor.getInstance(mContext);
        if (mUpdateManager != null) {
            mNotifier = mUpdateManager.getNotifier();
            mUpdater = mUpdateManager.getTask();
            // Registered under TAG. reshowDownloadingDialog checks for this same key.
            mUpdater.registerObserver(TAG, this);
            mNetworkState = mUpdateManager.getNetworkChecker();
        }
    }

    /**
     * The Android service that every start intent reaches: it hands the intent to the instance
     * that does the work, then stops.
     */
    public UpdateSelfService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateSelfService service = getInstance(this);
        if (service != null) {
            service.handleStartIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Sets the global log tag from the "UPDATESELF_APKNAME" manifest meta-data on every call. The
     * instance is created lazily and only in the main process; in any other process the current
     * field value is returned without creating one.
     */
    public static UpdateSelfService getInstance(Context context) {
        UpdateLog.TAG = ConfigReader.getMetaValue(context, "UPDATESELF_APKNAME");
        if (UpdateMonitor.isMainProcess(context)) {
            if (sInstance == null) {
                UpdateLog.logVerbose(TAG, "sInstance = null , new it!!");
                sInstance = new UpdateSelfService(context);
            }
        }
        UpdateLog.logVerbose(TAG, "sInstance:" + sInstance);
        return sInstance;
    }

    /**
     * Download progress is ignored here; only status changes drive this class.
     */
    @Override
    public void onProgress(int progress, int total) {
    }

    @Override
    public void onStatusChanged(int status) {
        UpdateLog.logInfo(TAG, "result code " + status);
        DownloadInfo saveDownInfo = DownloadUtils.getDownloadInfo(mContext);
        if (saveDownInfo != null) {
            switch (status) {
                // Codes 0 and 4 are handled by network state: when offline the pause dialog is
                // queued, on mobile data the mobile-data confirmation is queued, and on Wi-Fi a
                // fresh download is started.
                case 0:
                case 4:
                    saveDownInfo.status = 3;
                    if (saveDownInfo.downloadType != 2) {
                        if (!mNetworkState.isNetworkAvailable()) {
                            UpdateLog.logInfo(TAG, "saveDownInfo.state code " + saveDownInfo.status);
                            mNotifier.notifyUpdatePaused(false);
                            mHandler.removeMessages(MSG_SHOW_PAUSE_DOWNLOAD_DIALOG);
                            mHandler.obtainMessage(MSG_SHOW_PAUSE_DOWNLOAD_DIALOG).sendToTarget();
                        } else if (!mNetworkState.isWifi()) {
                            UpdateLog.logInfo(TAG, "saveDownInfo.state code " + saveDownInfo.status);
                            mNotifier.notifyUpdatePaused(false);
                            mHandler.removeMessages(MSG_SURE_PAUSE_DOWNLOAD_DIALOG);
                            mHandler.obtainMessage(MSG_SURE_PAUSE_DOWNLOAD_DIALOG).sendToTarget();
                        } else if (mWifiRestarts++ < 3) {
                            // On wifi the download is restarted right away, up to three times in a
                            // row; a fourth failure is saved as paused below.
                            mHandler.removeMessages(MSG_START_NEW);
                            mHandler.obtainMessage(MSG_START_NEW).sendToTarget();
                            // A restart breaks before the save and the stop message. The status of
                            // 3 set above is therefore not written, and the stored info keeps its
                            // earlier status.
                            break;
                        }
                    }
                    // This save, and the stop message after it, are reached for background
                    // downloads and for offline, mobile-data or fourth Wi-Fi failures.
                    DownloadUtils.saveDownloadInfo(mContext, saveDownInfo);
                    mHandler.removeMessages(MSG_START_STOP_SELF);
                    mHandler.obtainMessage(MSG_START_STOP_SELF).sendToTarget();
                    break;
                // Success: the restart counter is reset and the stored info is persisted, a
                // tap-to-install notification is shown for foreground downloads, and installation
                // is queued at once.
                case 1: {
                    mWifiRestarts = 0;
                    saveDownInfo.persist(mContext);
                    if (saveDownInfo.downloadType != 2) {
                        NotificationHelper notifier = mNotifier;
                        // The notification lists the version code and the formatted size from the
                        // stored update info; if there is none, no notification is shown, but
                        // installation is still queued below.
                        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(notifier.context);
                        if (info != null) {
                            String title = notifier.context.getString(R.string.updateself_download_sucessed, notifier.getAppName());
                            String content = notifier.context.getString(R.string.updateself_version_code, info.versionCode + "") + " "
                                    + notifier.context.getString(R.string.updateself_version_size, FileSizeFormat.format(info.size));
                            // Tapping the notification starts this service with startFlag
                            // MSG_START_INSTALL, which handleStartIntent turns into the same
                            // install message as below.
                            Intent intent = new Intent(notifier.context, UpdateSelfService.class);
                            intent.putExtra("startFlag", MSG_START_INSTALL);
                            // FLAG_IMMUTABLE is needed on Android 12 and later;
                            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                            // PendingIntent.
                            PendingIntent pendingIntent = PendingIntent.getService(notifier.context, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            Notification.Builder builder;
                            // From Android 8.0 a notification must name a channel, here
                            // "update_id"; ensureChannel is called before notify so that the
                            // channel exists.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builder = new Notification.Builder(notifier.context, "update_id");
                                builder.setSmallIcon(NotificationHelper.smallIcon).setContentTitle(title).setContentText(content)
                                        .setContentIntent(pendingIntent);
                            } else {
                                builder = new Notification.Builder(notifier.context).setSmallIcon(NotificationHelper.smallIcon)
                                        .setContentTitle(title).setContentText(content).setContentIntent(pendingIntent);
                            }
                            Notification notification = builder.build();
                            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notifier.ensureChannel();
                            notifier.notificationManager.notify(NotificationHelper.NOTIFY_ID, notification);
                        }
                    }
                    mHandler.removeMessages(MSG_START_INSTALL);
                    mHandler.obtainMessage(MSG_START_INSTALL).sendToTarget();
                    DownloadUtils.saveDownloadInfo(mContext, saveDownInfo);
                    mHandler.removeMessages(MSG_START_STOP_SELF);
                    mHandler.obtainMessage(MSG_START_STOP_SELF).sendToTarget();
                    break;
                }
                // Codes 2 and 3 (no space or storage lost, as the log says) mark the info with
                // status 3 and show error notification 11 for foreground downloads.
                case 2:
                case 3:
                    UpdateLog.logInfo(TAG, "no enough space or sdcard lost" + status);
                    saveDownInfo.status = 3;
                    if (saveDownInfo.downloadType != 2) {
                        mNotifier.notifyDownloadError(11);
                    }
                    DownloadUtils.saveDownloadInfo(mContext, saveDownInfo);
                    mHandler.removeMessages(MSG_START_STOP_SELF);
                    mHandler.obtainMessage(MSG_START_STOP_SELF).sendToTarget();
                    break;
                // Code 5 is the generic failure: status 3, plus error notification 12 for
                // foreground downloads.
                case 5:
                    UpdateLog.logInfo(TAG, "download failed code " + status);
                    saveDownInfo.status = 3;
                    if (saveDownInfo.downloadType != 2) {
                        mNotifier.notifyDownloadError(12);
                    }
                    DownloadUtils.saveDownloadInfo(mContext, saveDownInfo);
                    mHandler.removeMessages(MSG_START_STOP_SELF);
                    mHandler.obtainMessage(MSG_START_STOP_SELF).sendToTarget();
                    break;
                // Code 6 shows the paused notification and queues the dialog that uses the
                // HTTP-connect-error alert.
                case 6:
                    saveDownInfo.status = 3;
                    if (saveDownInfo.downloadType != 2) {
                        mNotifier.notifyUpdatePaused(false);
                        mHandler.removeMessages(MSG_SHOW_NO_ENOUGH_SPACE_DIALOG);
                        mHandler.obtainMessage(MSG_SHOW_NO_ENOUGH_SPACE_DIALOG).sendToTarget();
                    }
                    DownloadUtils.saveDownloadInfo(mContext, saveDownInfo);
                    mHandler.removeMessages(MSG_START_STOP_SELF);
                    mHandler.obtainMessage(MSG_START_STOP_SELF).sendToTarget();
                    break;
                // Any other code saves the info unchanged and stops.
                default:
                    DownloadUtils.saveDownloadInfo(mContext, saveDownInfo);
                    mHandler.removeMessages(MSG_START_STOP_SELF);
                    mHandler.obtainMessage(MSG_START_STOP_SELF).sendToTarget();
                    break;
            }
        } else {
            // With no stored download info, the same save-and-stop tail runs with a null value.
            DownloadUtils.saveDownloadInfo(mContext, saveDownInfo);
            mHandler.removeMessages(MSG_START_STOP_SELF);
            mHandler.obtainMessage(MSG_START_STOP_SELF).sendToTarget();
        }
    }

    /**
     * Synchronizing on the service makes the check and clear of mQueryFinished one step, so two
     * callers cannot both start a query chain.
     */
    public static void queryOnce(UpdateSelfService service) {
        synchronized (service) {
            if (service.mUpdateManager != null) {
                UpdateLog.logInfo(TAG, "mQueryFinished = " + service.mQueryFinished);
                if (service.mQueryFinished) {
                    service.mQueryFinished = false;
                    service.queryUpdate(0);
                }
            }
        }
    }

    /**
     * count is the attempt number: 0 for a fresh query, 1 to 5 for retries. If submitting the task
     * throws, the exception is only logged and no result message follows.
     */
    public final void queryUpdate(int count) {
        try {
            new QueryTask(count).executeOnExecutor(UpdateMonitor.executor);
        } catch (Exception ex) {
            ex.printStackTrace();
            UpdateLog.logError(TAG, "queryRetry ERROR count = " + count + ", " + ex.getMessage());
        }
    }

    /**
     * isFore lets the download use mobile data without asking. Offline, or on mobile data without
     * isFore, the method only queues a dialog message and returns. If no download is needed, it
     * queues installation instead.
     */
    public final void startDownload(boolean isFore) {
        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(mContext);
        if (info == null)
            return;
        if (!mNetworkState.isNetworkAvailable()) {
            UpdateLog.logVerbose(TAG, "DownloadInfo is network is error");
            mHandler.removeMessages(MSG_SHOW_PAUSE_DOWNLOAD_DIALOG);
            mHandler.obtainMessage(MSG_SHOW_PAUSE_DOWNLOAD_DIALOG).sendToTarget();
            return;
        }
        if (!mNetworkState.isWifi() && !isFore) {
            UpdateLog.logVerbose(TAG, "DownloadInfo is network is not wifi ");
            mHandler.removeMessages(MSG_SURE_PAUSE_DOWNLOAD_DIALOG);
            mHandler.obtainMessage(MSG_SURE_PAUSE_DOWNLOAD_DIALOG).sendToTarget();
            return;
        }
        // Since && binds tighter than ||, a download starts when there is no stored info, or when
        // the APK is missing and not (saved version equals the info's version and the temporary
        // file exists). Example: APK missing, saved version 57, info version 57, tmp present gives
        // install.
        if (DownloadUtils.getDownloadInfo(mContext) == null
                || !DownloadUtils.getDownloadInfo(mContext).getApkFile(mContext).exists()
                && !(DownloadUtils.getSavedVersion(mContext) == DownloadUtils.getDownloadInfo(mContext).versionCode && DownloadUtils.getDownloadInfo(mContext).getTmpFile(mContext).exists())) {
            UpdateLog.logInfo(TAG, "Start Download !!!");
            startDownload();
        } else {
            mHandler.removeMessages(MSG_START_INSTALL);
            mHandler.obtainMessage(MSG_START_INSTALL).sendToTarget();
            return;
        }
        // Only type 1 updates show the downloading dialog after a download starts.
        if (info.type == 1) {
            mHandler.removeMessages(MSG_SHOW_DOWNLOADING_DIALOG);
            mHandler.obtainMessage(MSG_SHOW_DOWNLOADING_DIALOG).sendToTarget();
        }
    }

    /**
     * Records the update as "downInfoStr" in the order md5, url, download type, version code,
     * size, after the leading field. A complete APK whose MD5 matches is installed without
     * downloading; otherwise the download resumes.
     */
    public static void startDownNewUpdate(UpdateSelfService service, HttpClient.UpdateInfo info, boolean isBackground) {
        UpdateLog.logInfo(TAG, "startDownNewUpdate isBg = " + isBackground);
        // Background updates are stored as download type 2 and foreground ones as type 1; the
        // dialog and notification code checks for 2 when deciding what to skip.
        int type = isBackground ? 2 : 1;
        String md5 = info.md5;
        String url = info.url;
        int versionCode = info.versionCode;
        long apkSize = info.size;

        // Both names embed the MD5 and version code, so a file left by a different version or
        // build is never picked up as this one.
        String fileName = "Update_" + md5 + "_" + versionCode + ".apk.tmp";
        String apkName = "Update_" + md5 + "_" + versionCode + ".apk";

        SharedPreferences.Editor editor = DownloadUtils.getPrefs(service.mContext).edit();
        editor.putString("downInfoStr", "1," + md5 + "," + url + "," +
                type + "," + versionCode + "," + apkSize);
        editor.apply();

        File apkFile = DownloadUtils.getApkFile(service.mContext, apkName);
        if (apkFile.exists()) {
            UpdateLog.logInfo(TAG, "startDownNewUpdate  apkFile exists");
            String fileMd5 = DownloadUtils.getFileMd5(apkFile.getAbsolutePath());
            if (fileMd5.equals(md5)) {
                // The result of renameTo is ignored; if no temporary file exists, the verified APK
                // is left in place and installed anyway.
                DownloadUtils.getApkFile(service.mContext, fileName).renameTo(apkFile);
                service.mHandler.removeMessages(MSG_START_INSTALL);
                service.mHandler.obtainMessage(MSG_START_INSTALL).sendToTarget();
                return;
            }
        }
        service.resumeDownload();
    }

    /**
     * Resumes from the stored DownloadInfo rather than fresh server info. A local APK whose MD5
     * matches is persisted and installed; otherwise the download resumes. With no stored info, it
     * only logs.
     */
    public static void resumeDownNewUpdate(UpdateSelfService service) {
        DownloadInfo downInfo = DownloadUtils.getDownloadInfo(service.mContext);
        if (downInfo == null) {
            UpdateLog.logVerbose(TAG, "resumeDownNewUpdate downInfo = null");
        } else {
            File localFile = downInfo.getApkFile(service.mContext);
            if (localFile.exists()) {
                String fileMd5 = DownloadUtils.getFileMd5(localFile.getAbsolutePath());
                if (fileMd5.equals(downInfo.md5)) {
                    downInfo.persist(service.mContext);
                    service.mHandler.removeMessages(MSG_START_INSTALL);
                    service.mHandler.obtainMessage(MSG_START_INSTALL).sendToTarget();
                    return;
                }
            }
            service.resumeDownload();
        }
    }

    /**
     * Only type 5 updates may download over mobile data without confirmation; all other types
     * queue the mobile-data dialog when not on Wi-Fi.
     */
    public final void resumeDownload() {
        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(mContext);
        startDownload(info != null && info.type == 5);
    }

    /**
     * The alert is skipped only when shouldSuppressDialog is true.
     */
    private void showUpdateDialog() {
        if (shouldSuppressDialog(this)) {
            return;
        }
        UpdateDialogActivity.showAlert(mContext, UpdateDialogActivity.ALERT_CAN_INSTALL, null);
    }

    /**
     * Types 4 and 5 download in the background and get no dialog here; type 2 gets only the paused
     * notification; other types get the notification and the network-error alert unless dialogs
     * are suppressed.
     */
    private void showPauseDownloadDialog() {
        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(mContext);
        if (info == null)
            return;
        if (info.type == 4 || info.type == 5) {
            return;
        }
        if (info.type == 2) {
            mNotifier.notifyUpdatePaused(false);
            return;
        }
        if (shouldSuppressDialog(this)) {
            return;
        }
        mNotifier.notifyUpdatePaused(false);
        UpdateDialogActivity.showAlert(mContext, UpdateDialogActivity.ALERT_NETWORK_ERROR, null);
    }

    /**
     * Same type filter as showPauseDownloadDialog, but with the mobile-data variant of the
     * notification. When suppressed, only the notification is shown; the alert is shown only for
     * type 1, so other unlisted types get nothing.
     */
    private void showSurePauseDownloadDialog() {
        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(mContext);
        if (info == null)
            return;
        if (info.type == 4 || info.type == 5) {
            return;
        }
        if (info.type == 2) {
            mNotifier.notifyUpdatePaused(true);
            return;
        }
        if (shouldSuppressDialog(this)) {
            mNotifier.notifyUpdatePaused(true);
        } else if (info.type == 1) {
            mNotifier.notifyUpdatePaused(true);
            UpdateDialogActivity.showAlert(mContext, UpdateDialogActivity.ALERT_MOBILE_NETWORKING, null);
        }
    }

    /**
     * No check of the update type is made here; callers only post this message for type 1.
     */
    private void showDownloadingDialog() {
        if (shouldSuppressDialog(this)) {
            return;
        }
        UpdateDialogActivity.showAlert(mContext, UpdateDialogActivity.ALERT_DOWNLOADING, null);
    }

    /**
     * Reached from download code 6; it uses the same type filter as the other pause dialogs.
     */
    private void showNoEnoughSpaceDialog() {
        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(mContext);
        if (info == null)
            return;
        if (info.type == 4 || info.type == 5) {
            return;
        }
        if (info.type == 2) {
            mNotifier.notifyUpdatePaused(false);
            return;
        }
        if (shouldSuppressDialog(this)) {
            return;
        }
        mNotifier.notifyUpdatePaused(false);
        UpdateDialogActivity.showAlert(mContext, UpdateDialogActivity.ALERT_HTTP_CONNECT_ERROR, null);
    }

    /**
     * Re-offers the downloading dialog when a foreground download is still marked active. It does
     * nothing if a dialog is already visible, the device is offline, or the download or update
     * info is missing.
     */
    private void reshowDownloadingDialog() {
        if (DownloadUtils.isDialogVisible(mContext)) {
            return;
        }
        if (!mNetworkState.isNetworkAvailable()) {
            UpdateLog.logVerbose(TAG, "DownloadInfo is network is error");
            return;
        }
        DownloadInfo downInfo = DownloadUtils.getDownloadInfo(mContext);
        HttpClient.UpdateInfo updateInfo = DownloadUtils.getUpdateInfo(mContext);
        if (downInfo == null || updateInfo == null) {
            return;
        }
        UpdateLog.logInfo(TAG, "UpdateService from  re-enter activity!! +" + downInfo.status);
        if (downInfo.status == 2 && updateInfo.type == 1) {
            // A missing observer is only logged; the dialog is still queued.
            if (!mUpdater.isObserverRegistered(TAG)) {
                UpdateLog.logVerbose(TAG, "UpdateService download server is dead" + downInfo.status);
            }
            mHandler.removeMessages(MSG_SHOW_DOWNLOADING_DIALOG);
            mHandler.obtainMessage(MSG_SHOW_DOWNLOADING_DIALOG).sendToTarget();
        }
    }

    // True when the app is not a service app, is not in front and no dialog is visible.
    public static boolean shouldSuppressDialog(UpdateSelfService service) {
        UpdateLog.logVerbose(TAG, "Util.isAppIsServices(mContext):" + DownloadUtils.getPrefs(service.mContext).getBoolean("app_type", true) + "\n"
                + "Util.getEnrtyInfo(mContext):" + DownloadUtils.getPrefs(service.mContext).getBoolean("enter_state", false) + "\n"
                + "Util.getDialogVisible(mContext):" + DownloadUtils.isDialogVisible(service.mContext) + "\n"
                + " (Util.isLauncerType(mContext):" + DownloadUtils.isLauncherType(service.mContext) + "\n"
                + "MyActivityLifecycleCallbacks.isForeground():" + (ForegroundTracker.activityCount > 0));
        // "app_type" defaults to true and so blocks suppression when unset. For launcher-type apps
        // the foreground test is a live activity count; for others it is the stored "enter_state".
        // Example: app_type false, launcher type, 0 activities, no dialog visible gives true.
        return !DownloadUtils.getPrefs(service.mContext).getBoolean("app_type", true)
                && (DownloadUtils.isLauncherType(service.mContext) ? !(ForegroundTracker.activityCount > 0) : !DownloadUtils.getPrefs(service.mContext).getBoolean("enter_state", false))
                && !DownloadUtils.isDialogVisible(service.mContext);
    }

    /**
     * Starts or resumes the actual transfer through the downloader's HTTP client, unless a
     * finished or reusable file already exists.
     */
    private void startDownload() {
        DownloadManager downloader = mUpdater;
        DownloadInfo info = DownloadUtils.getDownloadInfo(downloader.context);
        if (info != null) {
            // Status 2 is saved before the task starts. reshowDownloadingDialog reads that status with type
            // 1 as an active download.
            info.status = 2;
            DownloadUtils.saveDownloadInfo(downloader.context, info);
            SharedPreferences.Editor editor = DownloadUtils.getPrefs(downloader.context).edit();
            editor.remove("http_timeout");
            editor.apply();
            HttpClient client = downloader.updateClient;
            // The client's download state is reset before every start, so leftovers from an
            // earlier run do not carry over.
            client.downloadState.reset();
            // Background downloads (type 2) keep the client's notification flag as it was;
            // foreground ones turn it on.
            if (info.downloadType != 2) {
                client.showNotification = true;
            }
            // When the file is already on disk, only resultCode 1 is set; no task is started and
            // onResult is not called here.
            if (DownloadUtils.getSavedVersion(client.context) == info.versionCode && info.getTmpFile(client.context).exists()
                    || info.getApkFile(client.context).exists()) {
                client.resultCode = 1;
            } else {
                try {
                    DownloadJob task = client.task;
                    if (task != null) {
                        StatusUtil.Status curStatus = StatusUtil.getStatus(task);
                        UpdateLog.logInfo("HttpManager", ">>>>>>>>>>>>>>>>>>status = " + curStatus);
                        // A running task is left alone, a pending one is resumed, and any other
                        // state cancels the old task and starts a new one, so at most one task per
                        // client is active.
                        if (curStatus == StatusUtil.Status.RUNNING) {
                            UpdateLog.logInfo("HttpManager", ">>>>>>>>>>>>>>>>>> Status.RUNNING");
                        } else if (curStatus == StatusUtil.Status.PENDING) {
                            UpdateLog.logInfo("HttpManager", ">>>>>>>>>>>>>>>>>> Status.PENDING");
                            client.resumeTask(client.task, info);
                        } else {
                            UpdateLog.logInfo("HttpManager",
                                    ">>>>>>>>>>>>>>>>>> Status.COMPLETED or Status.IDLE or Status.UNKNOWN will new task.");
                            client.task.cancel();
                            client.startNewTask(info);
                        }
                    } else {
                        client.startNewTask(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UpdateLog.logError("HttpManager", ">>>>>>>>>>>>>>>>>>doGetFile downloadTask err = " + e);
                    // A failure to start is reported as result 0 through onResult, the client's
                    // own completion path.
                    client.resultCode = 0;
                    client.onResult(0);
                }
            }
        }
    }

    /**
     * The intent's "startFlag" extra becomes a handler message code. A missing flag (-1) or a null
     * intent is ignored, and flags with no case in the switch are only logged.
     */
    public void handleStartIntent(Intent intent) {
        UpdateLog.logInfo(TAG, "intent = " + intent);
        if (intent != null) {
            int startFlag = intent.getIntExtra("startFlag", -1);
            UpdateLog.logInfo(TAG, "startFlag = " + startFlag);
            if (startFlag == -1) {
                return;
            }
            // Removing a queued copy first keeps at most one pending message per flag when intents
            // repeat.
            if (this.mHandler.hasMessages(startFlag)) {
                this.mHandler.removeMessages(startFlag);
            }

            this.mHandler.sendEmptyMessage(startFlag);
        }
    }

    /**
     * Runs one update query off the main thread. doInBackground returns -1 (disabled, throttled,
     * or an exception), 2 (offline) or the value from DownloadManager.queryUpdate, and
     * onPostExecute treats 0 as success and 1 as no new version.
     */
    public class QueryTask extends AsyncTask<Void, Void, Integer> {
        public final int retryCount;

        public QueryTask(int count) {
            retryCount = count;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            UpdateLog.logInfo(TAG, "doInBackground count = " + retryCount);
            int result = -1;
            // Automatic queries can be turned off with "auto_update", which defaults to on; a
            // manual query runs either way.
            boolean active = DownloadUtils.getPrefs(mContext).getBoolean("auto_update",
                    true);
            if (active || mIsManualClick) {
                if (!mNetworkState.isNetworkAvailable()) {
                    return 2;
                }
                try {
                    long cur = System.currentTimeMillis();
                    long last = DownloadUtils.getPrefs(mContext).getLong("last_query_time", 0L);
                    // abs() also throttles when the clock has moved backwards. A new query within 5
                    // seconds of the last one returns -1, and onPostExecute treats that only
                    // through its final send; retries of a failed query are not throttled.
                    if (retryCount == 0 && Math.abs(cur - last) <= 5 * 1000L) {
                        UpdateLog.logVerbose(
                                TAG,
                                "***queryUpdate time too short " + (cur - last));
                        return result;
                    }

                    SharedPreferences.Editor timeEditor = DownloadUtils.getPrefs(mContext).edit();
                    timeEditor.putLong("last_query_time", cur);
                    timeEditor.apply();

                    result = mUpdater.queryUpdate();
                    UpdateLog.logVerbose(TAG, "queryUpdate result:" + result);

                    if (result == 0) {
                        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(mContext);
                        // A positive result from handleDownloadedApk ends the query here, and 2
                        // also resumes the stored download. Any other result clears "downInfoStr"
                        // so that it can be rewritten for the new update.
                        int resultInt = ApkInstaller.handleDownloadedApk(mContext, info);
                        UpdateLog.logVerbose(TAG, "queryUpdate resultInt:" + resultInt);
                        if (resultInt > 0) {
                            if (resultInt == 2) {
                                resumeDownNewUpdate(UpdateSelfService.this);
                            }
                            return result;
                        } else {
                            UpdateLog.logVerbose(TAG, "queryUpdate clearDownloadInfo.");
                            SharedPreferences.Editor editor = DownloadUtils.getPrefs(mContext).edit();
                            editor.remove("downInfoStr");
                            editor.apply();
                        }

                        // Types 1 and 2 queue the update dialog. Types 4 and 5 start a background
                        // download only when hasEnoughBattery passes with 0.2f.
                        if (info != null) {
                            if (info.type == 1) {
                                mHandler.removeMessages(MSG_SHOW_UPDATE_DIALOG);
                                mHandler.obtainMessage(MSG_SHOW_UPDATE_DIALOG).sendToTarget();
                            } else if (info.type == 2) {
                                mHandler.removeMessages(MSG_SHOW_UPDATE_DIALOG);
                                mHandler.obtainMessage(MSG_SHOW_UPDATE_DIALOG).sendToTarget();
                            } else if (info.type == 4 || info.type == 5) {
                                if (DeviceUtils.hasEnoughBattery(mContext, 0.2f)) {
                                    startDownNewUpdate(UpdateSelfService.this, info, true);
                                } else {
                                    UpdateLog.logVerbose(TAG, "Auto(Bg Download), not allowed by battery condition.");
                                }
                            }
                        }
                        // The record is written again with the same format as startDownNewUpdate;
                        // the fields are read from info without a null check, so a null info ends
                        // in the catch block above.
                        String md5 = info.md5;
                        String url = info.url;
                        int type = info.type == 4 || info.type == 5 ? 2 : 1;
                        int versionCode = info.versionCode;
                        long apkSize = info.size;

                        SharedPreferences.Editor editor2 = DownloadUtils.getPrefs(mContext).edit();
                        editor2.putString("downInfoStr", "1," + md5 + "," + url + "," +
                                type + "," + versionCode + "," + apkSize);
                        editor2.apply();
                        // Background types 4 and 5 get no update notification.
                        if (info.type != 4 && info.type != 5) {
                            mNotifier.showUpdateNotification();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            UpdateLog.logVerbose(TAG, "onPostExecute result = " + result + "，is Manaul ? " + mIsManualClick);
            // On success, the "first_enter" flag and the installed app's version code
            // ("save_version") are recorded.
            if (result == 0) {
                mHandler.sendEmptyMessage(MSG_START_QUERY_SUCCESS);
                if (!DownloadUtils.isFirstEnter(mContext)) {
                    SharedPreferences.Editor editor = DownloadUtils.getPrefs(mContext).edit();
                    editor.putBoolean("first_enter", true);
                    editor.apply();
                }
                PackageInfo info = DownloadUtils.getPackageInfo(mContext, mContext.getPackageName());
                if (info != null) {
                    SharedPreferences.Editor editor = DownloadUtils.getPrefs(mContext).edit();
                    editor.putInt("save_version", info.versionCode);
                    editor.apply();
                }
            } else if (result == 2) {
                // Offline retries go out at once with no delay: counts 0 to 4 each queue a retry,
                // so six attempts run in all, and the attempt with count 5 gives up, showing the
                // network toast only for a manual query.
                if (retryCount < 5) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_RETRY_QUERY;
                    msg.arg1 = retryCount;
                    mHandler.sendMessage(msg);
                } else {
                    if (mIsManualClick) {
                        mHandler.removeMessages(MSG_TOAST_NETERROR_MSG);
                        mHandler.sendEmptyMessage(MSG_TOAST_NETERROR_MSG);
                    }
                    mHandler.sendEmptyMessage(MSG_START_QUERY_SUCCESS);
                }

            } else if (result == 1) {
                // "No new version" is shown as a toast only for a manual query.
                if (mIsManualClick) {
                    mHandler.removeMessages(MSG_TOASTMSG);
                    mHandler.sendEmptyMessage(MSG_TOASTMSG);
                }
                if (!DownloadUtils.isFirstEnter(mContext)) {
                    SharedPreferences.Editor editor = DownloadUtils.getPrefs(mContext).edit();
                    editor.putBoolean("first_enter", true);
                    editor.apply();
                }
                mHandler.sendEmptyMessage(MSG_START_QUERY_SUCCESS);
            }

            // This runs after every branch, so the query gate reopens even while a retry message
            // is still queued.
            mHandler.sendEmptyMessage(MSG_START_QUERY_SUCCESS);
        }
    }
}
