/*
 * Forwards Android's activity lifecycle callbacks to three ActivityRule slots, each tied to one
 * state. onEnter runs on create, start or resume, and onLeave runs on the matching destroy, stop
 * or pause. A slot turned off by defaults stays null, and its callbacks do nothing.
 * onActivitySaveInstanceState is not forwarded to any rule.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Runs one rule for created/destroyed, one for started/stopped and one for resumed/paused.
 * Bit n of defaults leaves rule n+1 unset, as a Kotlin default argument would.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final ActivityRule created;
    private final ActivityRule started;
    private final ActivityRule resumed;

    public ActivityLifecycleTracker(ActivityRule created, ActivityRule started, ActivityRule resumed, int defaults) {
        // For example, defaults 5 (bits 1 and 4) drops created and resumed and keeps only started;
        // defaults 0 keeps all three.
        this.created = (defaults & 1) == 0 ? created : null;
        this.started = (defaults & 2) == 0 ? started : null;
        this.resumed = (defaults & 4) == 0 ? resumed : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (created != null) created.onEnter(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started != null) started.onEnter(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumed != null) resumed.onEnter(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumed != null) resumed.onLeave(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started != null) started.onLeave(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (created != null) created.onLeave(activity);
    }
}
