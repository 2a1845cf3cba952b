/*
 * Pairs an enter and a leave action, which ActivityLifecycleTracker calls at the start and end of
 * one lifecycle state.
 */
package lifecycle;

import android.app.Activity;

/**
 * What a tracker does when an activity enters and leaves one lifecycle state.
 */
public interface ActivityRule {
    void onEnter(Activity activity);

    void onLeave(Activity activity);
}
