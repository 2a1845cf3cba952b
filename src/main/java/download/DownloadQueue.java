/*
 * Holds weak references to the app's live activities, keyed by System.identityHashCode and kept in
 * insertion order. The map therefore never keeps a destroyed activity alive.
 */
package download;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's live activities, keyed by identity; LiveActivitiesRule fills it.
 */
public class DownloadQueue {
    public final Map<Integer, WeakReference<Activity>> activities = new LinkedHashMap<>();

    /**
     * Made once per process, with the application whose activities it will hold.
     */
    public DownloadQueue(Application application) {
    }
}
