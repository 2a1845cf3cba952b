/*
 * Writes the enter_state flag in the update prefs: true when its state is entered, false when it
 * is left. Which lifecycle state that is depends on the tracker slot the rule fills.
 */
package lifecycle;

import android.app.Activity;

import app.update.DownloadUtils;

/**
 * Keeps "enter_state", which UpdateSelfService reads as "the app is on screen", true while an
 * activity is resumed.
 */
public final class EnterStateRule implements ActivityRule {
    /**
     * One shared instance; the rule keeps no state of its own.
     */
    public static final EnterStateRule INSTANCE = new EnterStateRule();

    @Override
    public void onEnter(Activity activity) {
        DownloadUtils.getPrefs(activity).edit().putBoolean("enter_state", true).apply();
    }

    @Override
    public void onLeave(Activity activity) {
        DownloadUtils.getPrefs(activity).edit().putBoolean("enter_state", false).apply();
    }
}
