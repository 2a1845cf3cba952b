/*
 * Talks to the update server and drives the APK download. buildQueryContent makes the request
 * body, request POSTs it and returns the text, and parseUpdateInfo turns the answer into an
 * UpdateInfo saved in the new-info prefs. startNewTask or resumeTask then enqueue a DownloadJob
 * with the shared Listener, whose taskEnd comes back to onTaskEnd. onTaskEnd maps okdownload's end
 * cause to a status code, and onResult stores the code and tells every observer. resumeTask is
 * where task, totalLength and notificationHelper get set.
 */
package download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.update.DownloadUtils;
import app.update.NotificationHelper;
import app.update.UpdateLog;
import app.update2.IProgressObserver;
import app.update2.UpdateMonitor;
import listener.SpeedAssist;
import task.DownloadJob;

/**
 * The update server's client: it asks for the newest version (a JSON POST) and saves the answer,
 * then downloads the APK with okdownload, reporting progress and the end status to its observers.
 * End statuses: 1 done, 0 failed offline, 4 failed online, 2 no space, 3 storage busy, 5 broken
 * file, 6 no space to allocate.
 */
public class HttpClient {
    public final Context context;
    public final String tag;
    /**
     * Observers keyed by tag: the constructor registers the first, and onResult notifies them all.
     * A later put with the same tag replaces the earlier observer.
     */
    public final Map<String, IProgressObserver> observers = new HashMap<>();
    /**
     * One listener per client, reused for every job this client enqueues.
     */
    public final Listener downloadState = new Listener(this);
    public NotificationHelper notificationHelper;
    public DownloadJob task;
    public boolean showNotification;
    /**
     * Set from the saved record in resumeTask. Listener.reset clears lastNotifiedProgress and
     * lastNotifyTime.
     */
    public long totalLength;
    public int lastNotifiedProgress;
    public long lastNotifyTime;
    /**
     * Stays -1 until the first onResult, then holds the last status code reported.
     */
    public int resultCode = -1;

    public HttpClient(Context context, String tag, IProgressObserver observer) {
        // Stored as the application context, so a client that outlives an activity never holds
        // that activity.
        this.context = context.getApplicationContext();
        this.tag = tag;
        observers.put(tag, observer);
    }

    /**
     * What the server needs to answer: this app's package and installed version.
     */
    public String buildQueryContent() {
        JSONObject query = new JSONObject();
        try {
            PackageInfo info = DownloadUtils.getPackageInfo(context, context.getPackageName());
            query.put("packageName", context.getPackageName());
            // When the package info can't be read, the query reports versionCode 0 and an empty
            // versionName.
            query.put("versionCode", info == null ? 0 : info.versionCode);
            query.put("versionName", info == null ? "" : info.versionName);
        } catch (JSONException e) {
            UpdateLog.logError(tag, "buildQueryContent " + e);
        }
        return query.toString();
    }

    /**
     * POSTs body as JSON to url and returns the response text; a status other than 200 is an
     * IOException.
     */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect and 10 s per read; a timeout reaches the caller as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // Sent as UTF-8 bytes, matching the charset named in Content-Type.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 throws before the body is read. The connection is still
            // released in finally.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The whole response is buffered in memory and decoded as UTF-8, whatever charset the
            // server declares.
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
            }
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns the update the server offers and saves it; null when there is none or the answer
     * can't be read.
     */
    public UpdateInfo parseUpdateInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // An answer without url means no update is offered, and nothing is saved then.
            if (!json.has("url")) {
                return null;
            }
            UpdateInfo info = new UpdateInfo();
            info.versionName = json.optString("versionName");
            info.versionContent = json.optString("content");
            // versionCode, type, url, md5 and size are required. If any is missing, the getter
            // throws, the catch returns null, and no prefs are written, because saving starts only
            // after every field is read.
            info.versionCode = json.getInt("versionCode");
            info.type = json.getInt("type");
            info.url = json.getString("url");
            info.md5 = json.getString("md5");
            info.size = json.getLong("size");
            // updateFrequency is optional and defaults to 0 hours.
            info.intervalHours = json.optInt("updateFrequency", 0);
            // The saved keys differ from the JSON keys: title holds versionName, policy holds
            // type, totlesize holds size and update_frequency holds intervalHours. commit writes
            // synchronously, so the prefs are saved before the info is returned.
            SharedPreferences.Editor editor = DownloadUtils.getNewInfoPrefs(context).edit();
            editor.putString("title", info.versionName);
            editor.putString("content", info.versionContent);
            editor.putInt("versionCode", info.versionCode);
            editor.putInt("policy", info.type);
            editor.putString("url", info.url);
            editor.putString("md5", info.md5);
            editor.putLong("totlesize", info.size);
            editor.putInt("update_frequency", info.intervalHours);
            editor.commit();
            return info;
        } catch (JSONException e) {
            UpdateLog.logError(tag, "parseUpdateInfo " + e);
            return null;
        }
    }

    public void startNewTask(DownloadInfo info) {
        // A new download goes to the app's files directory under the record's .tmp name. onTaskEnd
        // later renames that file to the final apk name.
        resumeTask(new DownloadJob(info.url, context.getFilesDir(), info.tempFileName), info);
    }

    /**
     * Starts job; okdownload continues from the part already on disk.
     */
    public void resumeTask(DownloadJob job, DownloadInfo info) {
        // task always points at the job enqueued last.
        task = job;
        totalLength = info.totalSize;
        UpdateMonitor monitor = UpdateMonitor.getInstance(context);
        // getInstance may return null; notificationHelper then keeps its previous value, which may
        // itself be null.
        if (monitor != null) {
            notificationHelper = monitor.getNotifier();
        }
        // enqueue returns at once, and the end arrives later through downloadState's taskEnd.
        job.enqueue(downloadState);
    }

    public void onResult(int code) {
        // Stored before observers are told, so an observer that reads resultCode sees the new
        // code.
        resultCode = code;
        for (IProgressObserver observer : observers.values()) {
            // A RemoteException from one observer is logged and the loop goes on, so the remaining
            // observers still hear the code.
            try {
                observer.onStatusChanged(code);
            } catch (RemoteException e) {
                UpdateLog.logError(tag, "Notify target:" + observer + " " + e);
            }
        }
    }

    /**
     * Only the four causes below report a status. Any other cause, such as a cancel, leaves
     * resultCode and the observers untouched.
     */
    void onTaskEnd(DownloadTask task, EndCause cause, Exception realCause) {
        UpdateLog.logInfo(tag, "task end " + cause + " " + realCause);
        if (cause == EndCause.COMPLETED) {
            // The task's filename must end in ".tmp", as startNewTask's names do. For example,
            // "Update_ab_12.apk.tmp" becomes "Update_ab_12.apk". A missing file or a failed rename
            // reports 5.
            String tmpName = task.getFilename();
            File apk = DownloadUtils.getApkFile(context, tmpName.substring(0, tmpName.length() - ".tmp".length()));
            onResult(task.getFile() != null && task.getFile().renameTo(apk) ? 1 : 5);
        } else if (cause == EndCause.PRE_ALLOCATE_FAILED) {
            onResult(6);
        } else if (cause == EndCause.FILE_BUSY) {
            onResult(3);
        } else if (cause == EndCause.ERROR) {
            // String.valueOf turns a null realCause into "null", so the check can't throw. An
            // out-of-space message gives 2; otherwise the network decides between 4 (online) and 0
            // (offline or no monitor).
            String message = String.valueOf(realCause);
            if (message.contains("ENOSPC") || message.contains("No space")) {
                onResult(2);
            } else {
                UpdateMonitor monitor = UpdateMonitor.getInstance(context);
                onResult(monitor != null && monitor.getNetworkChecker().isNetworkAvailable() ? 4 : 0);
            }
        }
    }

    /**
     * Hands okdownload's callbacks on to the app's progress path, with this client as owner.
     */
    public static final class Listener extends ProgressListener {
        /**
         * The client whose throttle fields this listener clears and whose onTaskEnd it calls.
         */
        public final HttpClient owner;

        Listener(HttpClient owner) {
            this.owner = owner;
        }

        /**
         * A new download posts its first progress notification at once.
         */
        public void reset() {
            owner.lastNotifiedProgress = 0;
            owner.lastNotifyTime = 0;
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedAssist.SpeedModel model) {
            // The speed model is dropped; only task, cause and realCause go on to the client.
            owner.onTaskEnd(task, cause, realCause);
        }
    }

    /**
     * The update the server offers. type: 1 forced, 2 optional, 4 and 5 downloaded in the
     * background (5 also on mobile data).
     */
    public static class UpdateInfo {
        public String versionName;
        public String versionContent;
        public int versionCode;
        public int type;
        public String url;
        public String md5;
        public long size;
        public int intervalHours;
    }
}
