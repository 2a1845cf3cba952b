/*
 * Drives a self-update cycle for the host app: a singleton, created only in the app's main
 * process, listens for connectivity and screen events, schedules a repeating wakeup alarm and
 * decides when to query for a new version and when to download or install it. Scheduling compares
 * the hours since the query time stored in preferences with the saved interval. The static helpers
 * add uptime, network, Wi-Fi, battery and download-status checks before handing work to
 * DownloadManager. On first creation getInstance also spots a finished upgrade or a finished
 * download and acts on it.
 */
package app.update2;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallalix.updateself.app.UpdateSelfReceiver;
import com.tallalix.updateself.app.UpdateSelfService;
import com.qujie.video.small.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.update.DownloadUtils;
import app.update.ErrorLog;
import app.update.NetworkTypeDetector;
import app.update.NotificationHelper;
import app.update.UpdateLog;
import config.ConfigReader;
import download.DownloadQueue;
import util.ServiceLauncher;
import download.DownloadInfo;
import download.HttpClient;
import util.DeviceUtils;

public class UpdateMonitor {
    static final String TAG = "UpdateMonitor";
    /**
     * The action is the fixed prefix joined with this class's full name; setTimerInterval stamps
     * the alarm intent with it.
     */
    public static final String timerAction = "droi.updateself.timer" + UpdateMonitor.class.getName();
    /**
     * Assigned only by getInstance and only in the main process, so other processes see null here
     * unless it is set elsewhere.
     */
    public static UpdateMonitor instance = null;
    public AlarmManager alarmManager;
    public Context context;
    public NetworkTypeDetector networkChecker;
    public DownloadQueue downloadQueue;
    public DownloadManager task;
    public NotificationHelper notifier;
    /**
     * Created with the monitor; it is registered for runtime broadcasts and is also the explicit
     * target of the alarm intent built in setTimerInterval.
     */
    public UpdateSelfReceiver receiver = new UpdateSelfReceiver();
    public int state = 0;
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();

    public UpdateMonitor(Context context) {
        // Keeping the application context stops the long-lived singleton from holding an activity
        // or service.
        this.context = context.getApplicationContext();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        UpdateLog.logVerbose(TAG, "UpdataSelf version is 30.7-SNAPSHOT");

        // The receiver is registered only above M (API 23). Failures are logged and construction
        // continues.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction("com.tallalix.updateself.action.INSTALL_RIGHTNOW");
                intentFilter.addAction("com.tallalix.updateself.action.CONNECTIVITY_CHANGE");
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                // Priority only affects ordering when a broadcast is sent as an ordered broadcast.
                intentFilter.setPriority(Integer.MAX_VALUE);
                
                // From Android 13 a runtime receiver must declare whether it is exported; not
                // exported keeps other apps from sending to it while system broadcasts such as
                // screen-on still arrive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.context.registerReceiver(receiver, intentFilter);
                }
                UpdateLog.logVerbose("register mUpdateSelfReceiver... ok:");
            } catch (Exception e) {
                UpdateLog.logError("register mUpdateSelfReceiver... err:" + e.toString());
            }
        }
        UpdateLog.logVerbose(TAG, "Use ConnectivityManager registerNetworkCallback start.");
        try {
            ConnectivityManager cm
                    = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A request built with no extra settings uses the builder's default capabilities, so
            // the callback hears about general networks rather than one transport.
            NetworkRequest request = new NetworkRequest.Builder().build();
            NetworkChangeCallback networkChangeCallback =
                    new NetworkChangeCallback(this);
            cm.registerNetworkCallback(request, networkChangeCallback);
        } catch (Exception e) {
            UpdateLog.logError("registerNetworkCallback lisenerNetWorkForApi21Plus... err:"
                    + e.toString());
        }
    }

    /**
     * Runs up to two stages: a query, then an automatic download. A query that actually starts
     * returns at once, so one call never both queries and downloads.
     */
    public static void queryAndAutoDownload(Context context, boolean allowedQuery, boolean allowedDownload) {
        if (!new NetworkTypeDetector(context).isNetworkAvailable()) {
            UpdateLog.logVerbose(TAG, "network error, Audo download disabled.");
            return;
        }
        UpdateLog.logVerbose(TAG, "dealQueryAndAutoDownload allowedQuery : " + allowedQuery);
        if (allowedQuery) {
            if (!isQueryDue(context)) {
                UpdateLog.logVerbose(TAG, "Auto(Query), Not allowed by time plan.");
            } else if (SystemClock.elapsedRealtime() > 5 * 60 * 1000L) {
                if (isDownloadAllowed(DownloadUtils.getDownloadInfo(context))) {
                    UpdateLog.logInfo(TAG, "Auto(Query), Start Querying !!! Do querying...");
                    DownloadManager.queryUpdateService(context);
                    return;
                }
                UpdateLog.logVerbose(TAG, "Auto(Query), Not allowed by downloading.....");
            } else {
                UpdateLog.logVerbose(TAG, "Auto(Query), Not allowed by Boot time.");
            }
        }
        // The download stage requires, in order: the query interval has passed, Wi-Fi, at least
        // 0.2 battery as passed to hasEnoughBattery, and a download record that isDownloadAllowed
        // accepts. The first failing check is logged and nothing else happens.
        if (allowedDownload) {
            if (!isQueryDue(context)) {
                UpdateLog.logVerbose(TAG, "Auto(Download), Not allowed by time plan.");
            } else if (!UpdateMonitor.getInstance(context).getNetworkChecker().isWifi()){
                UpdateLog.logVerbose(TAG, "Auto(Download), Not allowed by mobile-network condition.");
            } else if (!DeviceUtils.hasEnoughBattery(context, 0.2f)) {
                UpdateLog.logVerbose(TAG, "Auto(Download), Not allowed by battery condition.");
            } else if (!isDownloadAllowed(DownloadUtils.getDownloadInfo(context))) {
                UpdateLog.logVerbose(TAG, "Auto(Download), Not allowed by downloading.....");
            } else {
                DownloadManager.startInstallFlow(context);
            }
        }
    }

    /**
     * Returns true when a query path was taken, not when a query succeeded; queryAndAutoDownload
     * may still decline after its own checks. Both paths need five minutes of uptime and an
     * available network.
     */
    public static boolean tryAutoQuery(Context context) {
        if (SystemClock.elapsedRealtime() > 5 * 60 * 1000L && new NetworkTypeDetector(context).isNetworkAvailable()) {
            UpdateLog.logInfo(TAG, "is FirstEnter ? " + !DownloadUtils.isFirstEnter(context));
            if (isMainProcess(context)) {
                // In the main process, when isFirstEnter is false the service is queried at once,
                // with no interval check.
                if (!DownloadUtils.isFirstEnter(context)) {
                    DownloadManager.queryUpdateService(context);
                    return true;
                } else if (isQueryDue(context)) {
                    queryAndAutoDownload(context, true, false);
                    return true;
                }
            } else if (isQueryDue(context)) {
                queryAndAutoDownload(context, true, false);
                return true;
            }
        }
        return false;
    }

    // Hours elapsed since the last saved query time
    public static long getQueryTimeGapHours(Context context) {
        long gap = 0;
        // Formatting and parsing the current time through "yyyy-MM-dd HH:mm:ss" drops the
        // milliseconds, so now is counted in whole seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = null;
        long millis = 0;
        try {
            //按照dateFormat定义的格式解析nowDate
            nowDate = dateFormat.parse(dateFormat.format(new Date()));
            //再次创建格式化类
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                //解析当前时间，转换为毫秒数
                millis = simpleDateFormat.parse(simpleDateFormat.format(new Date())).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //如果之前没有保存millis则millis = 当前时间
            millis = DownloadUtils.getPrefs(context).getLong(
                    "key_query_last_time", millis);
            // abs makes a stored time in the future count like one in the past.
            long gapMillis = Math.abs(nowDate.getTime() - millis);
            //getTime()返回自1970年1月1日00:00:00到指定时间的毫秒数，毫秒转换成小时就得到上一次查询到当前时间的时间间隔
            if (gapMillis > 0) {
                // Integer division floors to whole hours: a last query 30 hours 59 minutes ago
                // gives 30. Any exception leaves the gap at 0.
                gap = Math.abs(gapMillis / (60 * 60 * 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gap;
    }

    public static UpdateMonitor getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The log tag is reset from the "UPDATESELF_APKNAME" meta-data on every call, in every
        // process.
        UpdateLog.TAG = ConfigReader.getMetaValue(appContext, "UPDATESELF_APKNAME");
        //查询代码在主进程中
        if (isMainProcess(appContext)) {
            // The setup below runs once per process lifetime, only on the call that creates the
            // instance.
            if (instance == null) {
                UpdateLog.logVerbose(TAG, "sInstance = null , new it!!");
                instance = new UpdateMonitor(appContext);

                // When isFirstEnter is false the alarm is rescheduled from the saved interval,
                // keeping the timer alive after a process restart.
                if (!DownloadUtils.isFirstEnter(appContext)) {
                    HttpClient.UpdateInfo updateInfo = DownloadUtils.getUpdateInfo(instance.context);
                    instance.setTimerInterval(updateInfo.intervalHours);
                }

                PackageInfo packageInfo = DownloadUtils.getPackageInfo(appContext, appContext.getPackageName());
                int oldVersion = DownloadUtils.getPrefs(appContext).getInt("save_version", -1);
                DownloadInfo downloadInfo = DownloadUtils.getDownloadInfo(appContext);
                UpdateLog.logInfo(TAG, "current version code " + packageInfo.versionCode + " old version :" + oldVersion + ",downloadInfo:" + downloadInfo);
                //版本已升级，且之前已记录过版本
                if ((oldVersion != -1 && downloadInfo != null && packageInfo.versionCode > oldVersion)) {
                    DownloadInfo preDownInfo = DownloadUtils.getDownloadInfo(appContext);
                    if (preDownInfo != null) {
                        UpdateLog.logInfo(TAG, "checkUpdateSuccessed need notify install success preDownInfo.type:" + preDownInfo.downloadType);
                        // This nested call finds instance already set, so it returns at once and
                        // does not repeat this setup.
                        NotificationHelper helper = getInstance(appContext).getNotifier();
                        String text = helper.context.getString(R.string.updateself_notify_success_arg, helper.getAppName());
                        Notification.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From Android O a notification needs a channel id; ensureChannel is
                            // called before notify so the "update_id" channel exists when it is
                            // posted.
                            builder = new Notification.Builder(helper.context, "update_id");
                            builder.setSmallIcon(NotificationHelper.smallIcon)
                                    .setContentTitle(helper.context.getText(R.string.updateself_notify_success_congrate))
                                    .setContentText(text);
                        } else {
                            builder = new Notification.Builder(helper.context).setSmallIcon(NotificationHelper.smallIcon)
                                    .setContentTitle(helper.context.getText(R.string.updateself_notify_success_congrate))
                                    .setContentText(text);
                        }
                        Intent intent = new Intent("com.tallalix.updateself.action.INSTALL_OK_NOTIFICATION");
                        // Giving the intent this app's package limits delivery of the tap
                        // broadcast to this app.
                        intent.setPackage(helper.context.getApplicationContext().getPackageName());
                        builder.setContentIntent(PendingIntent.getBroadcast(helper.context, 0, intent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                        Notification notification = builder.build();
                        // Auto-cancel removes the success notification once the user taps it.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        helper.ensureChannel();
                        helper.notificationManager.notify(NotificationHelper.NOTIFY_ID, notification);
                        // The installed APK is no longer needed, so it is deleted and the stored
                        // download and dialog state is cleared, ending the update cycle.
                        File apkFile = DownloadUtils.getApkFile(appContext, preDownInfo.fileName);
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        try {
                            SharedPreferences.Editor editor = DownloadUtils.getPrefs(appContext).edit();
                            editor.remove("downInfoStr");
                            editor.remove("progress_pid");
                            editor.remove("save_version");
                            editor.remove("first_enter");
                            editor.remove("download_size");
                            editor.remove("dialog_visible");
                            editor.remove("auto_update");
                            editor.apply();
                        } catch (Exception e) {
                            ErrorLog.logError("err:", e, "updateSelf");
                        }
                        // newInfoPrefs is opened lazily here, since it may not have been set
                        // earlier in this process.
                        if (DownloadUtils.newInfoPrefs == null) {
                            DownloadUtils.newInfoPrefs = appContext.getSharedPreferences("newInfoSp", Context.MODE_PRIVATE);
                        }
                        SharedPreferences.Editor editor = DownloadUtils.newInfoPrefs.edit();
                        editor.remove("title");
                        editor.remove("content");
                        editor.remove("versionCode");
                        editor.remove("policy");
                        editor.remove("url");
                        editor.remove("md5");
                        editor.remove("totlesize");
                        editor.remove("update_frequency");
                        editor.apply();
                    }
                } else if (DownloadUtils.getDownloadInfo(appContext) != null && (DownloadUtils.getDownloadInfo(appContext).totalSize == DownloadUtils.getDownloadProgress(appContext))) {
                    UpdateLog.logWarning("DownManager", "Util.getDownloadInfo(context).totalSize ==" + DownloadUtils.getDownloadProgress(appContext));
                    Intent i = new Intent(appContext, UpdateSelfService.class);
                    i.putExtra("startFlag", UpdateSelfService.MSG_START_INSTALL);
                    ServiceLauncher.startService(appContext, i);
                }
                // Runs after the upgrade check on each creation, so a due query may start as soon
                // as the monitor exists.
                tryAutoQuery(appContext);
            }
        }
        return instance;
    }

    /**
     * The main process is the one whose name equals the package name. The process name is found by
     * matching this pid in the running-process list. A null list, no match or any exception
     * returns false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            int pId = android.os.Process.myPid();
            String processName = null;
            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            if (null != processInfoList) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    if (processInfo.pid == pId) {
                        processName = processInfo.processName;
                        break;
                    }
                }
                if (TextUtils.equals(context.getPackageName(), processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * ignoreMobile chooses the flow: true calls startDownloadFlow, false calls startInstallFlow,
     * as the automatic Wi-Fi path does.
     */
    public static void startDownloadNow(Context context, boolean ignoreMobile) {
        if (!UpdateMonitor.getInstance(context).getNetworkChecker().isNetworkAvailable()) {
            UpdateLog.logVerbose(TAG, "network error, Audo download disabled.");
            // A single toast is shared through a weak reference and rebuilt only when it was never
            // made or has been collected, so repeated taps reuse one toast.
            WeakReference<Toast> toastRef = ServiceLauncher.sToast;
            if (toastRef == null || toastRef.get() == null) {
                Toast toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                ServiceLauncher.sToast = new WeakReference<>(toast);
            }
            ServiceLauncher.sToast.get().setText(R.string.updateself_network_error);
            ServiceLauncher.sToast.get().show();
        } else if (!isDownloadAllowed(DownloadUtils.getDownloadInfo(context))) {
            UpdateLog.logVerbose(TAG, "Auto(Download), Not allowed by downloading.....");
        } else {
            // The update dialog is told to close before the download starts; the broadcast is
            // limited to this app's package.
            Intent intent = new Intent("com.tallalix.updateself.action.CANCEL_DIALOG");
            intent.setPackage(context.getPackageName());
            context.getApplicationContext().sendBroadcast(intent);
            UpdateLog.logVerbose(TAG, "startDownloadRightnow is ignore mobile" + ignoreMobile);
            if (ignoreMobile) {
                DownloadManager.startDownloadFlow(context);
            } else {
                DownloadManager.startInstallFlow(context);
            }
        }
    }

    /**
     * Synchronized so two callers cannot interleave the cancel and reschedule of the one shared
     * alarm.
     */
    public synchronized void setTimerInterval(int frequencyHours) {
        UpdateLog.logInfo(TAG, "set Timer interval = " + frequencyHours);
        Intent it = new Intent(context, UpdateSelfReceiver.class);
        it.setAction(timerAction);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // timer intent.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, it, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //frequency 0 is default to be interval of 24h.
        //get remain time;  frequencyHours 是获取的升级频率, gap是当前上一次查询的时间到现在的时间间隔
        long remain = Math.max(0, frequencyHours - getQueryTimeGapHours(context));
        //取出自引导后到现在的时间ms
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Removes any alarm matching this intent so each call leaves exactly one repeating timer.
        alarmManager.cancel(sender);

        //频率是0则每24小时查询一次
        UpdateLog.logInfo(TAG, "timer interval = " + frequencyHours + ",remainTime = " + remain + ", " + getQueryTimeGapHours(context));
        // The first alarm comes when the query is due, at once when it is overdue. Frequency 0
        // then repeats every 24 hours, any other value every frequency hours.
        if (frequencyHours == 0) {
            // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so wall-clock changes
            // do not shift the schedule.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime + (remain * 60L * 60L * 1000L), 24 * 60 * 60 * 1000L, sender);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime + (remain * 60L * 60L * 1000L), (frequencyHours * 60L * 60L * 1000L), sender);
        }
    }

    /**
     * A missing download record allows downloading. Only a record whose status equals 2 blocks it.
     */
    public static boolean isDownloadAllowed(DownloadInfo info) {
        if (info == null) {
            UpdateLog.logVerbose(TAG, "Auto(Download), Not allowed by download info is null.....");
            return true;
        }
        return info.status != 2;
    }

    /**
     * Created lazily on first use and not synchronized; the checker is bound to the application
     * context.
     */
    public NetworkTypeDetector getNetworkChecker() {
        if (this.networkChecker == null) {
            this.networkChecker = new NetworkTypeDetector(this.context);
        }
        return this.networkChecker;
    }

    /**
     * Due when the whole-hour gap is at least the saved interval. An interval of 0 is always due,
     * and so is an empty history, whose gap of 0 meets an interval of 0 only.
     */
    public static boolean isQueryDue(Context context) {
        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(context);
        long timeInHours = getQueryTimeGapHours(context);
        UpdateLog.logError(TAG, "should do Query ? timeGap = " + timeInHours + ", updateFrequency = " + info.intervalHours);
        return timeInHours >= info.intervalHours;
    }

    /**
     * Lazily builds the DownloadManager on the application context and keeps it for the monitor's
     * lifetime.
     */
    public DownloadManager getTask() {
        if (this.task == null) {
            this.task = new DownloadManager(this.context);
        }
        return this.task;
    }

    /**
     * Lazily built like the task; getInstance reaches this helper to post the install-success
     * notification.
     */
    public NotificationHelper getNotifier() {
        if (this.notifier == null) {
            this.notifier = new NotificationHelper(this.context);
        }
        return this.notifier;
    }
}
