/*
 * Turns system and app broadcasts into a decision to query for an update, start a download, or ask
 * the service to show a pause prompt. onReceive stops early when UpdateMonitor returns no
 * instance, caches the monitor's network checker, and routes each action. A confirmed connectivity
 * change, the custom connectivity action or screen-on lead to checkForUpdate, the timer action
 * queries directly, and the install action starts a download. checkForUpdate applies network,
 * first-check and setup gates, then picks a step from the saved update info, download status and
 * progress.
 */
package com.tallalix.updateself.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.tallalix.updateself.activity.UpdateDialogActivity;

import app.update.NetworkTypeDetector;
import app.update.DownloadUtils;
import app.update.UpdateLog;

import app.update2.UpdateMonitor;

import util.ServiceLauncher;

public class UpdateSelfReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateReceiver";

    /**
     * Set at the start of each onReceive; checkForUpdate reads it, so it must not run before
     * onReceive has set it.
     */
    public NetworkTypeDetector networkState;

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Context appContext = context.getApplicationContext();
        if (null == UpdateMonitor.getInstance(appContext)) {
            UpdateLog.logInfo(TAG, "onReceive action, but is not main progress "
                    + intentAction);
            return;
        }

        networkState = UpdateMonitor.getInstance(appContext).getNetworkChecker();

        UpdateLog.logInfo(TAG, "onReceive action " + intentAction);

        if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Stays -1 unless the broadcast's network is connected and matches the active
            // network's type; any exception, such as missing extras, also leaves -1 and ends
            // handling.
            int networkType = -1;
            try {
                ConnectivityManager cm = (ConnectivityManager) appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netinfo = (NetworkInfo) intent
                        .getExtras()
                        .get(ConnectivityManager.EXTRA_NETWORK_INFO);

                boolean isConnectedGot = (netinfo.getState() == NetworkInfo.State.CONNECTED);
                NetworkInfo info = cm.getActiveNetworkInfo();
                boolean isConnected = (info != null && info.isAvailable() && info.isConnected());
                // Example: a broadcast for a connected Wi-Fi network while the active network is
                // mobile gives active false, so nothing happens.
                boolean active = isConnectedGot && isConnected
                        && netinfo.getType() == info.getType();
                if (active) {
                    networkType = info.getType();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (networkType <= -1) {
                return;
            }
            checkForUpdate(appContext);
        } else if (intentAction.equals(UpdateMonitor.timerAction)) {
            // The timer queries directly, skipping all the gates in checkForUpdate.
            UpdateMonitor.queryAndAutoDownload(appContext, true, false);
        } else if ("com.tallalix.updateself.action.INSTALL_RIGHTNOW".equals(intentAction)) {
            // The ignore_mobile extra defaults to false when absent.
            boolean ignoreMobile = intent.getBooleanExtra("ignore_mobile", false);
            UpdateMonitor.startDownloadNow(appContext, ignoreMobile);
        } else if ("com.tallalix.updateself.action.CONNECTIVITY_CHANGE".equals(intentAction) || Intent.ACTION_SCREEN_ON.equals(intentAction)) {
            checkForUpdate(appContext);
        }
    }

    public final void checkForUpdate(Context context) {
        if (!networkState.isNetworkAvailable()) {
            UpdateLog.logVerbose(TAG, "network error, Auto download disabled.");
            return;
        }

        // When tryAutoQuery returns true, nothing further runs for this event.
        if (UpdateMonitor.tryAutoQuery(context)) {
            UpdateLog.logVerbose(TAG, "do first check, not to re-check.");
            return;
        }
        // A missing setting defaults to 1, so only an explicit 0 blocks the check.
        if (Settings.Secure.getInt(context.getContentResolver(),
                "user_setup_complete", 1) == 0) {
            UpdateLog.logVerbose(TAG, "User setup not complete.");
            return;
        }


        // Without either saved update info or saved download info, a fresh query runs.
        if (DownloadUtils.getUpdateInfo(context) == null || DownloadUtils.getDownloadInfo(context) == null) {
            UpdateMonitor.queryAndAutoDownload(context, true, false);
        } else {
            UpdateLog.logVerbose(TAG, "getDownloadInfo state." + DownloadUtils.getDownloadInfo(context).status + ","
                    + DownloadUtils.getDownloadProgress(context) + "," + UpdateMonitor.getInstance(context).state);
            // Download status 2 or 4 queries again with the flags reversed; otherwise only a
            // positive saved progress leads to action, and a progress of 0 does nothing.
            if (DownloadUtils.getDownloadInfo(context).status == 2 || DownloadUtils.getDownloadInfo(context).status == 4) {
                UpdateMonitor.queryAndAutoDownload(context, false, true);
            } else if (DownloadUtils.getDownloadProgress(context) > 0) {
                if (!networkState.isWifi()) {
                    // mobile networks
                    UpdateLog.logVerbose(TAG, "mobile - network error,Auto download disabled.");
                    // Skipped while state is 2 (the mobile-network dialog recorded by showAlert)
                    // or the notifier is paused, so prompts do not stack.
                    if (UpdateMonitor.getInstance(context).state != UpdateDialogActivity.ALERT_MOBILE_NETWORKING
                            && !UpdateMonitor.getInstance(context).getNotifier().paused) {
                        Intent intent = new Intent(context, UpdateSelfService.class);
                        intent.putExtra("startFlag", UpdateSelfService.MSG_SURE_PAUSE_DOWNLOAD_DIALOG);
                        ServiceLauncher.startService(context, intent);
                    } else {
                        UpdateLog.logVerbose(TAG, "mobile - mobile-network is showing." + UpdateMonitor.getInstance(context).getNotifier().paused);
                    }
                } else {
                    // On Wi-Fi a partly downloaded update resumes at once, with ignoreMobile
                    // false.
                    UpdateMonitor.startDownloadNow(context, false);
                }
            }
        }
    }
}
