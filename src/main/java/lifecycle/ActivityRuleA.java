package lifecycle;

import android.app.Activity;

import ui.ForegroundTracker;

/**
 * Counts started activities in ForegroundTracker.activityCount.
 */
public final class ActivityRuleA implements ActivityRule {
    public static final ActivityRuleA INSTANCE = new ActivityRuleA();

    @Override
    public void onEnter(Activity activity) {
        ForegroundTracker.activityCount++;
    }

    @Override
    public void onLeave(Activity activity) {
        ForegroundTracker.activityCount--;
    }
}
