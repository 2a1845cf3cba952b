/*
 * Adds each entered activity to the download queue's map under its identity hash and removes it on
 * leave. While UpdateMonitor.instance is null, both steps are skipped, so activities entered
 * before the monitor exists are never recorded.
 */
package lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

import app.update2.UpdateMonitor;
import download.DownloadQueue;

/**
 * Keeps the live activities in the download queue, which a forced update's exit closes.
 */
public final class LiveActivitiesRule implements ActivityRule {
    public static final LiveActivitiesRule INSTANCE = new LiveActivitiesRule();

    @Override
    public void onEnter(Activity activity) {
        DownloadQueue queue = queue();
        // A weak reference, so a recorded activity can still be collected even if its leave never
        // comes.
        if (queue != null) queue.activities.put(System.identityHashCode(activity), new WeakReference<>(activity));
    }

    @Override
    public void onLeave(Activity activity) {
        DownloadQueue queue = queue();
        if (queue != null) queue.activities.remove(System.identityHashCode(activity));
    }

    private static DownloadQueue queue() {
        return UpdateMonitor.instance == null ? null : UpdateMonitor.instance.downloadQueue;
    }
}
