/*
 * Shows a small update dialog whose text and buttons depend on an integer type passed in the
 * launching intent: an update prompt, a mobile-network warning, a network or connection error,
 * live download progress, or an install prompt. showAlert starts it and records the type in
 * UpdateMonitor. onCreate reads the saved update info and progress, fills the views, listens for
 * connectivity and cancel broadcasts, and, for the downloading type, subscribes to the shared
 * download task. Clicks, status callbacks and broadcasts then start follow-up work or close it,
 * while a preference flag and a static id track which dialog is on screen.
 */
package com.tallalix.updateself.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.updateself.app.UpdateSelfService;
import com.qujie.video.small.R;

import java.lang.ref.WeakReference;

import app.update.NetworkTypeDetector;
import app.update.TextUtils2;
import app.update.DownloadUtils;
import app.update.UpdateLog;

import app.update2.DownloadManager;
import app.update2.UpdateMonitor;

import download.DownloadQueue;
import download.HttpClient;
import util.FileSizeFormat;
import util.ServiceLauncher;

public class UpdateDialogActivity extends Activity implements
        View.OnClickListener, DownloadManager.ProgressListener {

    private static final String TAG = "InstallAlertActivity";

    /**
     * Preference key set true in onResume and false in onStop, but only by the dialog that was
     * resumed last.
     */
    private static final String PREF_DIALOG_VISIBLE = "dialog_visible";
    /**
     * Preference key set true when the download task reports status 4; while it is true,
     * DialogEventReceiver ignores connectivity changes.
     */
    private static final String PREF_HTTP_TIMEOUT = "http_timeout";

    /**
     * Dialog types carried in the alert.extra.dialog extra; ALERT_DOWNLOAD is also the fallback
     * when the extra is absent, and any value outside 1 to 6 makes onCreate throw.
     */
    private static final int ALERT_DOWNLOAD = 1;
    public static final int ALERT_MOBILE_NETWORKING = 2;
    public static final int ALERT_NETWORK_ERROR = 3;
    public static final int ALERT_DOWNLOADING = 4;
    public static final int ALERT_CAN_INSTALL = 5;
    public static final int ALERT_HTTP_CONNECT_ERROR = 6;

    public Context mContext;
    public int mDialogId;
    /**
     * Starts from the saved download progress, follows onProgress for the downloading dialog, and
     * is saved back in onDestroy for that type only.
     */
    public int mCurrentProgress = 0;
    /**
     * Checked by onBackPressed before it defers to the default back handling.
     */
    public boolean mFinishOnBack = true;

    public TextView mTitle = null;
    public TextView mCancel = null;
    public TextView mOk = null;
    public TextView mText = null;
    public TextView mText1 = null;
    public TextView mText2 = null;
    public TextView mDownload = null;
    public ProgressBar mProgress = null;
    public LinearLayout mButtonLayout = null;

    public DialogEventReceiver mDialogReceiver;
    public NetworkTypeDetector mNetworkState;
    /**
     * Type of the most recently resumed dialog, shared by all instances so onStop can tell whether
     * a newer dialog has taken over the visible flag.
     */
    public static int visibleDialogId;
    /**
     * Assigned only for the downloading type, and onDestroy touches it only in that case.
     */
    public DownloadManager mTask;

    /**
     * Can be called from any context: FLAG_ACTIVITY_NEW_TASK lets a service or receiver start an
     * activity, and setPackage keeps the implicit action inside this app. The type is also stored
     * as the monitor's state, which UpdateSelfReceiver checks before requesting the mobile-network
     * prompt.
     */
    public static void showAlert(Context context, int type, Bundle args) {
        final Intent intent = new Intent("com.tallalix.updateself.action.AlertActivity");
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alert.extra.dialog", type);
        context.startActivity(intent);
        UpdateMonitor.getInstance(context).state = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateLog.logInfo(TAG);

        mContext = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Intent intent = getIntent();
        mDialogId = intent.getIntExtra("alert.extra.dialog", ALERT_DOWNLOAD);

        // Every case except ALERT_DOWNLOAD reads versionName and size from this info, so those
        // types need saved update info to exist.
        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(mContext);
        mCurrentProgress = DownloadUtils.getDownloadProgress(mContext);
        setContentView(R.layout.updateself_dialog_custom_content);
        mTitle = findViewById(R.id.dialog_title);
        mCancel = findViewById(R.id.dialog_cancel);
        mOk = findViewById(R.id.dialog_ok);
        mText = findViewById(android.R.id.message);
        mText1 = findViewById(android.R.id.text1);
        mText2 = findViewById(android.R.id.text2);
        mDownload = findViewById(R.id.download);
        mProgress = findViewById(android.R.id.progress);
        mButtonLayout = findViewById(R.id.dialog_button_lay);
        switch (mDialogId) {
            case ALERT_DOWNLOAD:
                mTitle.setText(R.string.updateself_verison_update);
                mOk.setText(R.string.updateself_update);
                break;
            case ALERT_MOBILE_NETWORKING:
                String title = mContext.getString(R.string.updateself_verison_name, info.versionName);
                String text = mContext.getString(R.string.updateself_download_is_not_wifi);
                String size = mContext.getString(R.string.updateself_version_size,
                        FileSizeFormat.format(info.size));
                mText.setText(title);
                mText1.setText(text);
                mText2.setText(size);
                mProgress.setVisibility(View.GONE);
                mTitle.setText(R.string.updateself_verison_update);
                mOk.setText(R.string.updateself_download_continue);
                break;
            case ALERT_CAN_INSTALL:
                String title1 = mContext.getString(R.string.updateself_verison_name, info.versionName);
                String text1 = mContext.getString(R.string.updateself_verison_content, "\n" + TextUtils2.normalizeText(info.versionContent));
                String text2 = mContext.getString(R.string.updateself_version_size,
                        FileSizeFormat.format(info.size));
                mText.setText(title1);
                mText1.setText(text1);
                mText2.setText(text2);
                mProgress.setVisibility(View.GONE);
                mTitle.setText(R.string.updateself_verison_update);
                mOk.setText(R.string.updateself_update);

                mOk.setOnClickListener(this);
                // With info.type 1 the cancel button reads as "exit", and in onClick it also
                // stops the flow and closes queued activities.
                mCancel.setText(info.type == 1 ? mContext.getString(R.string.updateself_exit) : mContext.getText(android.R.string.no));
                mCancel.setOnClickListener(this);
                break;
            case ALERT_DOWNLOADING:
                String title2 = mContext.getString(R.string.updateself_verison_name, info.versionName);
                String text3 = mContext.getString(R.string.updateself_downloading);
                String text4 = mContext.getString(R.string.updateself_version_size,
                        FileSizeFormat.format(info.size));
                mText.setText(title2);
                mText1.setText(text3);
                mText2.setText(text4);
                mProgress.setVisibility(View.VISIBLE);
                // The long size is cast to int for the bar's maximum; onProgress later replaces
                // that maximum with the total the task reports.
                mProgress.setMax((int) info.size);
                mProgress.setProgress(mCurrentProgress);
                mDownload.setVisibility(View.VISIBLE);
                // Left empty here and filled with the downloaded percentage by onProgress.
                mDownload.setText("");
                mTitle.setText(R.string.updateself_verison_update);
                // With the buttons hidden, onStatusChanged and the cancel broadcast are the ways
                // shown here to close this dialog.
                mButtonLayout.setVisibility(View.GONE);
                break;
            case ALERT_NETWORK_ERROR:
                String title3 = mContext.getString(R.string.updateself_verison_name, info.versionName);
                String text5 = mContext.getString(R.string.updateself_network_error);
                String text6 = mContext.getString(R.string.updateself_version_size,
                        FileSizeFormat.format(info.size));
                mText.setText(title3);
                mText1.setText(text5);
                mText2.setText(text6);
                mProgress.setVisibility(View.GONE);
                mTitle.setText(R.string.updateself_verison_update);
                mOk.setText(R.string.updateself_try_again);
                break;
            case ALERT_HTTP_CONNECT_ERROR:
                String title4 = mContext.getString(R.string.updateself_verison_name, info.versionName);
                String text7 = mContext.getString(R.string.updateself_download_connect_error);
                String text8 = mContext.getString(R.string.updateself_version_size,
                        FileSizeFormat.format(info.size));
                mText.setText(title4);
                mText1.setText(text7);
                mText2.setText(text8);
                mProgress.setVisibility(View.GONE);
                mTitle.setText(R.string.updateself_verison_update);
                mOk.setText(R.string.updateself_try_again);
                break;
            default:
                throw new IllegalArgumentException("Non-support dialog " + mDialogId);
        }
        // The install and downloading dialogs set up their own buttons.
        if (mDialogId != ALERT_CAN_INSTALL && mDialogId != ALERT_DOWNLOADING) {
            mOk.setOnClickListener(this);
            mCancel.setVisibility(View.GONE);
        }
        // Back is ignored for every type, and setFinishOnTouchOutside below also ignores outside touches, so the user
        // must answer through the buttons.
        mFinishOnBack = false;
        // Shared network checker from UpdateMonitor, used by the receiver and by the install
        // button's mobile-network test.
        mNetworkState = UpdateMonitor.getInstance(mContext).getNetworkChecker();
        mDialogReceiver = new DialogEventReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.tallalix.updateself.action.CANCEL_DIALOG");
        // Registered on the application context, not the activity, so onDestroy must unregister it
        // from that same context.
        mContext.registerReceiver(mDialogReceiver, filter);

        if (mDialogId == ALERT_DOWNLOADING) {
            // The observer is keyed by TAG; onDestroy removes that same key.
            mTask = UpdateMonitor.getInstance(mContext).getTask();
            mTask.registerObserver(TAG, this);
        }

        setFinishOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        UpdateLog.logInfo(TAG);
        if (mDialogId == ALERT_DOWNLOADING) {
            // Removes the observer by its TAG key while holding the lock of the observers object
            // itself.
            synchronized (mTask.observers) {
                UpdateLog.logInfo("DownManager", "registerObserverInstallAlertActivity");
                mTask.observers.remove(TAG);
            }
            // Persists the last progress reported through onProgress, or the value loaded in
            // onCreate if none arrived.
            DownloadUtils.saveDownloadProgress(mContext, mCurrentProgress);
        }

        super.onDestroy();
        // Unregistration comes after super.onDestroy(); it still works because the receiver
        // belongs to the application context.
        mContext.unregisterReceiver(mDialogReceiver);
    }

    @Override
    public void onResume() {
        UpdateLog.logInfo(TAG, "mDialogId = " + mDialogId);

        super.onResume();
        // Marks a dialog as on screen; visibleDialogId is updated at the same time so onStop can
        // match it.
        SharedPreferences.Editor editor = DownloadUtils.getPrefs(mContext).edit();
        editor.putBoolean(PREF_DIALOG_VISIBLE, true);
        editor.apply();
        visibleDialogId = mDialogId;
    }

    @Override
    public void onStop() {
        UpdateLog.logInfo(TAG, "mDialogId = " + mDialogId + visibleDialogId);

        super.onStop();
        // Only clear the flag if no other dialog has become visible meanwhile.
        if (visibleDialogId == mDialogId) {
            final SharedPreferences.Editor editor = DownloadUtils.getPrefs(mContext).edit();
            editor.putBoolean(PREF_DIALOG_VISIBLE, false);
            editor.apply();
        }
    }

    @Override
    public void onClick(View v) {
        // Update info is reread on every click; without it the click is ignored and the dialog
        // stays open.
        HttpClient.UpdateInfo info = DownloadUtils.getUpdateInfo(mContext);

        if (info == null) {
            UpdateLog.logInfo(TAG, "save info is not");
            return;
        }
        switch (mDialogId) {
            case ALERT_DOWNLOAD:
            // These types only close the dialog through the finish() at the end; the downloading
            // type shows no buttons anyway.
            case ALERT_DOWNLOADING:
                break;

            case ALERT_MOBILE_NETWORKING:
                // The download starts only when info.type is 1; otherwise OK just closes the
                // dialog.
                if (v == mOk && info.type == 1) {
                    DownloadManager.startDownloadFlow(mContext);
                }
                break;

            case ALERT_NETWORK_ERROR:
            case ALERT_HTTP_CONNECT_ERROR:
                // With info.type 1, retry asks UpdateSelfService to handle MSG_START_PAUSE; with
                // any other type the button only closes the dialog.
                if (v == mOk && info.type == 1) {
                    Intent intent = new Intent(mContext, UpdateSelfService.class);
                    intent.putExtra("startFlag", UpdateSelfService.MSG_START_PAUSE);
                    ServiceLauncher.startService(mContext, intent);
                }
                break;

            case ALERT_CAN_INSTALL:
                if (v == mOk) {
                    // Example: info.type 2 with network type 2 starts the download instead of
                    // installing and shows the mobile-data toast; any other combination goes to
                    // the install flow.
                    if (info.type == 2 && mNetworkState.getNetworkType() == 2) {
                        DownloadManager.startDownloadFlow(mContext);
                        String message = mContext.getString(R.string.updateself_download_use_mobile);
                        // Reuse a single toast instance.
                        WeakReference<Toast> toastRef = ServiceLauncher.sToast;
                        // A new toast is made only when none is cached or the cached one was
                        // collected; building it on the application context keeps it from holding
                        // this activity.
                        if (toastRef == null || toastRef.get() == null) {
                            Toast toast = Toast.makeText(mContext.getApplicationContext(), "", Toast.LENGTH_SHORT);
                            ServiceLauncher.sToast = new WeakReference<>(toast);
                        }
                        ServiceLauncher.sToast.get().setText(message);
                        ServiceLauncher.sToast.get().show();
                        // This break leaves the switch, so the finish() after it still runs.
                        break;
                    }
                    DownloadManager.startInstallFlow(mContext);
                    break;
                }
                // Cancel with any other info.type skips this block and only reaches the finish()
                // below, without stopping the service.
                if (v == mCancel && info.type == 1) {
                    finish();
                    Intent intent = new Intent(mContext, UpdateSelfService.class);
                    intent.putExtra("startFlag", UpdateSelfService.MSG_START_STOP_SELF);
                    ServiceLauncher.startService(mContext, intent);

                    DownloadQueue downloadQueue = UpdateMonitor.getInstance(mContext).downloadQueue;
                    if (downloadQueue != null) {
                        // Also closes every tracked activity that is still alive.
                        for (WeakReference<Activity> value : downloadQueue.activities.values()) {
                            Activity activity = value.get();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                }
                break;

            default:
                throw new IllegalArgumentException("Non-support dialog.");
        }
        // Reached by every handled case, so any click made while update info exists closes the
        // dialog.
        finish();
    }

    /**
     * Inner class so it can call this activity's finish(); onCreate registers it for both the
     * connectivity and the cancel actions.
     */
    public class DialogEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UpdateLog.logInfo(TAG, "mDialogId = " + action + mDialogId + visibleDialogId);

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // While offline, or after the status-4 timeout flag is set, the dialog stays open
                // whatever its type.
                if (!mNetworkState.isNetworkAvailable()
                        || DownloadUtils.getPrefs(mContext).getBoolean(
                        PREF_HTTP_TIMEOUT, false)) {
                    UpdateLog.logVerbose(TAG, "network error, Auto download disabled.");
                    return;
                }
                // Only the network-error dialog closes when a usable network returns.
                if (mDialogId != ALERT_NETWORK_ERROR) {
                    return;
                }
                finish();
            } else if (action.equals("com.tallalix.updateself.action.CANCEL_DIALOG")) {
                // The cancel broadcast is honoured only while a network is available.
                if (mNetworkState.isNetworkAvailable()) {
                    finish();
                } else {
                    UpdateLog.logVerbose(TAG, "network error, Auto download disabled.");
                }
            }
        }
    }

    @Override
    public void onStatusChanged(int newStatus) {
        UpdateLog.logInfo(TAG, "" + newStatus);
        // Statuses 0 to 3 and 6 close the dialog; 4 records the timeout flag and keeps it open;
        // any other value is ignored.
        switch (newStatus) {
            case 0:
            case 1:
            case 2:
            case 3:
                finish();
                break;

            case 4:
                final SharedPreferences.Editor editor = DownloadUtils.getPrefs(mContext).edit();
                editor.putBoolean(PREF_HTTP_TIMEOUT, true);
                editor.apply();
                break;

            case 6:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mFinishOnBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onProgress(int current, int total) {
        // Only the downloading dialog shows progress; the value is also kept in mCurrentProgress
        // for onDestroy to save.
        if (ALERT_DOWNLOADING == mDialogId) {
            mCurrentProgress = current;
            mProgress.setMax(total);
            mProgress.setProgress(current);
            // The float division yields the fraction, e.g. 512 of 2048 gives 0.25 rather than
            // integer 0; a total of 0 gives a non-finite float, not an exception.
            mDownload.setText(mContext.getString(R.string.updateself_downloaded, TextUtils2.formatPercent((float) current / total)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
