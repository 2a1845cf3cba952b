/*
 * Turns connectivity callbacks into an in-app broadcast. When a network becomes available, it
 * sends CONNECTIVITY_CHANGE limited to the monitor's own package; when none is found, it only logs
 * an error.
 */
package app.update2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import app.update.UpdateLog;

public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final UpdateMonitor updateMonitor;

    public NetworkChangeCallback(UpdateMonitor updateMonitor) {
        super();
        this.updateMonitor = updateMonitor;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        UpdateLog.logVerbose("registerNetworkCallback lisenerNetWorkForApi21Plus... onAvailable");
        Intent intent = new Intent("com.tallalix.updateself.action.CONNECTIVITY_CHANGE");
        // Setting the package limits delivery to receivers in this app's package.
        intent.setPackage(updateMonitor.context.getPackageName());
        updateMonitor.context.sendBroadcast(intent);
    }

    @Override
    public void onUnavailable() {
        UpdateLog.logError("registerNetworkCallback lisenerNetWorkForApi21Plus... onUnavailable");
    }
}
