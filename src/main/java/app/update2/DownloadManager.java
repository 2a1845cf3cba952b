/*
 * Bridges download progress to in-process listeners and starts the update service flows.
 * HttpClient reports through observerStub, which posts message 101 (progress) or 102 (status) to a
 * main-looper handler. The handler then calls every registered ProgressListener. Listeners are
 * keyed by package name in observers, and each read or write of that map locks on it. queryUpdate
 * runs one update query inline, and the static methods send UpdateSelfService intents that differ
 * in their startFlag value.
 */
package app.update2;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.update.DownloadUtils;
import app.update.UpdateLog;
import com.tallalix.updateself.app.UpdateSelfService;
import config.ConfigReader;
import download.HttpClient;
import util.ServiceLauncher;

import java.io.IOException;
import java.util.HashMap;

public class DownloadManager {
    public static long lastUpdateTime;
    public Context context;
    public Handler handler;
    public HttpClient updateClient;

    /**
     * Binder callback handed to HttpClient; it does no work itself and only posts messages, moving
     * delivery onto the main looper.
     */
    public final IProgressObserver observerStub = new IProgressObserver.Stub() {
        @Override
        public void onProgress(int current, int total) {
            // arg1 carries current and arg2 carries total; for example, 40 of 200 becomes
            // what=101, arg1=40, arg2=200.
            handler.obtainMessage(101, current, total).sendToTarget();
        }

        @Override
        public void onStatusChanged(int status) {
            // The status goes in arg1; arg2 is unused and set to 0.
            handler.obtainMessage(102, status, 0).sendToTarget();
        }
    };

    /**
     * Holds at most one listener per package name; registering again under the same name replaces
     * the earlier listener.
     */
    public final HashMap<String, ProgressListener> observers = new HashMap<String, ProgressListener>();

    public DownloadManager(Context context) {
        this.context = context;
        updateClient = new HttpClient(context, "DownManager", observerStub);

        UpdateMonitor updateMonitor = UpdateMonitor.getInstance(context);
        WifiManager wifiManager = (WifiManager) updateMonitor.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock("com.example.updateself.wifi_lock");
        wifiLock.setReferenceCounted(false);

        // Bound to the application's main looper, so listener callbacks run on the main thread
        // whichever thread posted them.
        handler = new Handler(context.getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101: {
                        // Delivery holds the map's lock, so registrations from other threads wait
                        // until the loop ends. Message codes other than 101 and 102 are ignored.
                        synchronized (observers) {
                            for (ProgressListener listener : observers.values()) {
                                listener.onProgress(msg.arg1, msg.arg2);
                            }
                        }
                        break;
                    }
                    case 102: {
                        synchronized (observers) {
                            for (ProgressListener listener : observers.values()) {
                                listener.onStatusChanged(msg.arg1);
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Returns 0 when the response parses into update info, 1 when parsing yields null, and 2 on an
     * IOException from the request. Locking on updateClient lets only one query per client run at
     * a time.
     */
    public int queryUpdate() {
        synchronized (updateClient) {
            UpdateLog.logInfo("HttpManager", "queryUpdate synchronized");
            String content = updateClient.buildQueryContent();
            UpdateLog.logInfo("HttpManager", "content=" + content);
            HttpClient.UpdateInfo updateInfo = null;
            // The endpoint is read through ConfigReader under the key UPDATESELF_UPDATEURL.
            String updateUrl = ConfigReader.getMetaValue(updateClient.context, "UPDATESELF_UPDATEURL");
            try {
                UpdateLog.logInfo("HttpManager", "queryUpdate request url=" + updateUrl + ", content=" + content);
                String response = HttpClient.request(updateUrl, content);
                UpdateLog.logInfo("HttpManager", "queryUpdate responce=" + response);
                updateInfo = updateClient.parseUpdateInfo(response);
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            }
            return updateInfo == null ? 1 : 0;
        }
    }

    /**
     * Sends MSG_RESUME_PAUSE as startFlag; the launcher methods differ only in this value.
     */
    public static void startDownloadFlow(Context context) {
        Intent intent = new Intent(context, UpdateSelfService.class);
        intent.putExtra("startFlag", UpdateSelfService.MSG_RESUME_PAUSE);
        ServiceLauncher.startService(context, intent);
    }

    public static void queryUpdateService(Context context) {
        // When stored download info exists with status 2, no query service is started and the
        // method only logs.
        if (DownloadUtils.getDownloadInfo(context) != null && DownloadUtils.getDownloadInfo(context).status == 2) {
            Log.i("DownManager", "Util.getDownloadInfo(context).state=" + DownloadUtils.getDownloadInfo(context).status);
            return;
        }

        Intent intent = new Intent(context, UpdateSelfService.class);
        intent.putExtra("startFlag", UpdateSelfService.MSG_START_QUERY);
        ServiceLauncher.startService(context, intent);
        UpdateLog.logVerbose("DownManager", "updateServiceQueryNew MSG_QUERY_UPDATE");
    }

    /**
     * Sends MSG_START_NEW as startFlag.
     */
    public static void startInstallFlow(Context context) {
        Intent intent = new Intent(context, UpdateSelfService.class);
        intent.putExtra("startFlag", UpdateSelfService.MSG_START_NEW);
        ServiceLauncher.startService(context, intent);
    }

    /**
     * True only when a non-null listener is stored under this name.
     */
    public boolean isObserverRegistered(String packageName) {
        synchronized (observers) {
            UpdateLog.logInfo("DownManager", "get registedObserver" + packageName);
            return observers.get(packageName) != null;
        }
    }

    public void registerObserver(String packageName, ProgressListener observer) {
        synchronized (observers) {
            UpdateLog.logInfo("DownManager", "registerObserver" + packageName);
            observers.put(packageName, observer);
        }
    }

    /**
     * Callbacks arrive on the main thread through handler, in the order the messages were posted.
     */
    public interface ProgressListener {
        void onProgress(int progress, int total);
        void onStatusChanged(int status);
    }
}
