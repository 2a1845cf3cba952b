/*
 * Adds one to ForegroundTracker.activityCount on enter and subtracts one on leave. The count stays
 * right only while every enter is paired with a leave.
 */
package lifecycle;

import android.app.Activity;

import ui.ForegroundTracker;

/**
 * Counts started activities in ForegroundTracker.activityCount.
 */
public final class ForegroundCountRule implements ActivityRule {
    public static final ForegroundCountRule INSTANCE = new ForegroundCountRule();

    @Override
    public void onEnter(Activity activity) {
        ForegroundTracker.activityCount++;
    }

    @Override
    public void onLeave(Activity activity) {
        ForegroundTracker.activityCount--;
    }
}
