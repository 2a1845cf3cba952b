/*
 * Turns download-engine task events into updates of a shared ModelHandler. Start and resume events
 * hand the task info to the handler. Progress events add bytes to the cached per-block and total
 * offsets. When a speed assist whose callback is an HttpClient.Listener is attached, they also
 * save progress, refresh a throttled notification and report to remote observers. Errors remove
 * the cached model and pass it to the assist.
 */
package download;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;
import java.util.Map;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import core.TaskListener;
import data.TaskInfo;
import listener.ModelHandler;
import listener.SpeedAssist;
import app.update2.IProgressObserver;
import app.update.DownloadUtils;
import app.update.NotificationHelper;
import app.update.TextUtils2;
import app.update.UpdateLog;

public abstract class DownloadListener implements TaskListener, ModelHandler.TaskCallback {


    public final ModelHandler dispatcher;


    public DownloadListener(ModelHandler dispatcher) {

        // The constructor makes this listener the handler's callback; a later listener built on
        // the same handler replaces it.
        this.dispatcher = dispatcher;
        dispatcher.callback = this;
    }

    @Override
    public final void onTaskStart(DownloadTask task, TaskInfo info
            , ResumeFailedCause cause) {
        // The third argument is false for a fresh start and true for a resume, as onTaskResume
        // passes.
        dispatcher.infoReady(task, info,false);
    }

    @Override
    public void onHeaders(DownloadTask task, Map<String, List<String>> responseHeaders) {

    }


    @Override
    public final void onTaskResume(DownloadTask task, TaskInfo info) {
        dispatcher.infoReady(task, info,true);
    }

    @Override
    public void onConnected(DownloadTask task, int blockIndex, Map<String, List<String>> responseHeaders) {
    }

    @Override
    public void onBlockStart(DownloadTask task, int blockIndex, long contentLength) {
    }

    @Override
    public void onBlockEnd(DownloadTask task, int blockIndex, long blockEndOffset) {
        // Nothing happens unless the task has a cached model and an assist is attached; even then,
        // the only visible effect is a log line when the assist has a callback.
        ModelHandler.TaskModel info = (ModelHandler.TaskModel) dispatcher.taskCache.get(task, task.getId());
        if (info != null) {
            ModelHandler.AssistExtend assistExtend = dispatcher.assistExtend;
            if (assistExtend != null) {
                SpeedAssist speedAssist = (SpeedAssist) assistExtend;

                SpeedAssist.SpeedModel blockInfo=(SpeedAssist.SpeedModel)info;
                synchronized (blockInfo.blockSpeeds.get(blockIndex)){
                    SystemClock.uptimeMillis();
                }
                SpeedAssist.Callback target=speedAssist.callback;
                if(target!=null){
                    UpdateLog.logWarning("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask blockEnd = ");



                }
            }
        }
    }

    @Override
    public final void onProgress(DownloadTask task, int blockIndex, long increaseBytes) {
        // The model is looked up on each event; once onError has removed it, later bytes for the
        // task are dropped.
        ModelHandler.TaskModel info = (ModelHandler.TaskModel) dispatcher.taskCache.get(task, task.getId());
        if (info != null) {
            // Each event adds its delta to both the block offset and the task total, e.g. 4096
            // bytes on block 1 raise both by 4096.
            long blockOffset = info.blockOffsets.get(blockIndex) + increaseBytes;
            info.blockOffsets.put(blockIndex, blockOffset);
            info.totalOffset += increaseBytes;
            ModelHandler.AssistExtend assistExtend = dispatcher.assistExtend;
            if (assistExtend != null) {
                SpeedAssist speedAssist = (SpeedAssist) assistExtend;
                // These casts need the handler's factory to build SpeedAssist.SpeedModel and the
                // assist to be a SpeedAssist, which is how ProgressListener sets them up.
                SpeedAssist.SpeedModel blockInfo=(SpeedAssist.SpeedModel)info;
                blockInfo.blockSpeeds.get(blockIndex).add(increaseBytes);
                blockInfo.taskSpeed.add(increaseBytes);
                SpeedAssist.Callback target=speedAssist.callback;
                if(target!=null){
                        final long totalOffset=info.totalOffset;
                    // The callback must be an HttpClient.Listener here; its owner supplies
                    // context, total length and notification state.
                    HttpClient.Listener listener = (HttpClient.Listener) target;
                    UpdateLog.logInfo("HttpManager",
                            ">>>>>>>>>>>>>>>>>>downloadTask progress:" + totalOffset);
                    Context context = listener.owner.context;
                    // The running total is narrowed to int; it is saved before being capped at the
                    // downloader's total length.
                    int progress = (int) totalOffset;
                    DownloadUtils.saveDownloadProgress(context, progress);
                    HttpClient downloader = listener.owner;
                    int max = (int) downloader.totalLength;
                    if (progress > max) {
                        progress = max;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    if (downloader.showNotification) {
                        // A zero last value lets the first refresh through once 1.5 s have passed
                        // since lastNotifyTime; with max 10,000,000, each later refresh needs more
                        // than 50,000 bytes beyond the last notified value.
                        int lastProgress = downloader.lastNotifiedProgress;
                        // refresh the notification only after 0.5 % more progress and 1.5 s
                        if ((lastProgress == 0 || progress - lastProgress > max / 200)
                                && currentTimeMillis - downloader.lastNotifyTime > 1500L) {
                            downloader.lastNotifyTime = currentTimeMillis;
                            downloader.lastNotifiedProgress = progress;
                            NotificationHelper helper = downloader.notificationHelper;
                            if (DownloadUtils.getNotificationManager(helper.context) != null) {
                                String title = helper.getAppName();
                                Notification.Builder builder;
                                // From Android O on, notifications need a channel, so the builder
                                // takes a channel id there; older versions use the constructor
                                // without one.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    builder = new Notification.Builder(helper.context, "update_id");
                                    builder.setOngoing(true).setSmallIcon(NotificationHelper.smallIcon)
                                            .setProgress(max, progress, false).setContentTitle(title)
                                            .setContentText(TextUtils2.formatPercent((float) progress / max));
                                } else {
                                    builder = new Notification.Builder(helper.context.getApplicationContext())
                                            .setOngoing(true).setSmallIcon(NotificationHelper.smallIcon)
                                            .setProgress(max, progress, false).setContentTitle(title)
                                            .setContentText(TextUtils2.formatPercent((float) progress / max));
                                }
                                // A fixed id makes every post replace the same notification.
                                helper.notificationManager.notify(NotificationHelper.NOTIFY_ID, builder.setPriority(Notification.PRIORITY_MIN).build());
                            }
                        }
                    }
                    // Observers hear every progress event, not only the throttled ones; a
                    // RemoteException from one is logged and the rest are still called.
                    for (IProgressObserver observer : downloader.observers.values()) {
                        try {
                            observer.onProgress(progress, max);
                        } catch (RemoteException e) {
                            UpdateLog.printLog(Log.WARN, "HttpManager", "Notify target:" + observer, e);
                        }
                    }


                }
            }
        }
    }



    @Override
    public final void onError(DownloadTask task, EndCause cause, Exception realCause) {
        // The model removal and the assist's end call run under the handler's monitor as one step.
        synchronized (dispatcher) {
            // After this removal, onProgress finds no model for the task; info is null if none was
            // cached and is passed on as it is.
            ModelHandler.TaskModel info = (ModelHandler.TaskModel) dispatcher.taskCache.remove(task, task.getId());

            ModelHandler.AssistExtend assistExtend = dispatcher.assistExtend;
            if (assistExtend != null) {
                ((SpeedAssist)assistExtend).onTaskEnd(task,cause,realCause,info);
            }
        }
    }
}
