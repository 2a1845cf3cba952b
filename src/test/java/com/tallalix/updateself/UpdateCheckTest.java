/*
 * Tests the self-update check from start to finish. A click on the settings row starts the update
 * service, which queries the server that serve sets up. The outcome shows as an alert activity
 * with a notification, or as a toast. Other tests cover the no-network and double-press guards,
 * the repeating alarm, and an automatic check triggered by a connectivity broadcast. The settings
 * helper gives consent before hosting the fragment, since later steps rely on the update monitor
 * created after consent.
 */
package com.tallalix.updateself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.qujie.video.small.R;
import com.tallalix.updateself.app.UpdateSelfService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.settings.SettingFragment;
import app.update.DownloadUtils;
import app.update2.UpdateMonitor;
import support.AppTestBase;

public class UpdateCheckTest extends AppTestBase {
    /**
     * A field rather than a local, because the runUntil lambda assigns it and lambdas cannot
     * assign captured locals.
     */
    private Intent alert;

    private SettingFragment settings() {
        consent();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment fragment = new SettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private void checkUpdate(SettingFragment settings) {
        settings.requireView().findViewById(R.id.check_update_layout).performClick();
    }

    /**
     * Waits for the latest toast to match the given string resource.
     */
    private boolean toasted(int text) throws Exception {
        return runUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionIsSavedNotifiedAndOffered() throws Exception {
        // The assertions below show the served update has version 2 and a size of 2048 bytes,
        // while 1 ends up as the saved version.
        serve(new byte[2048], 2, 1, false);
        checkUpdate(settings());

        assertTrue(runUntil(() -> (alert = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals("com.tallalix.updateself.action.AlertActivity", alert.getAction());
        assertEquals(5, alert.getIntExtra("alert.extra.dialog", 0));
        assertEquals(2, DownloadUtils.getUpdateInfo(app).versionCode);
        assertEquals(2048L, DownloadUtils.getUpdateInfo(app).size);
        // The first-enter flag is set after the alert starts, so the test waits for it.
        assertTrue(runUntil(() -> DownloadUtils.isFirstEnter(app)));
        assertEquals(1, DownloadUtils.getSavedVersion(app));
        Notification offer = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The size is printed in KB with two decimals: 2048 / 1024 = 2.00, giving "2.00KB".
        assertEquals(app.getString(R.string.updateself_version_code, "2") + " " + app.getString(R.string.updateself_version_size, "2.00KB"),
                offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void sameVersionSaysThereIsNothingNew() throws Exception {
        serve(new byte[16], 1, 2, false);
        checkUpdate(settings());
        assertTrue(toasted(R.string.updateself_no_new));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A later automatic query is not taken for the manual one.
        ShadowToast.reset();
        // The query time is cleared so that its reappearance shows the automatic query has
        // finished.
        DownloadUtils.getPrefs(app).edit().remove("last_query_time").commit();
        app.startService(new Intent(app, UpdateSelfService.class).putExtra("startFlag", 1001));
        assertTrue(runUntil(() -> DownloadUtils.getPrefs(app).contains("last_query_time")));
        // The test waits on an empty task submitted after the query's work, then drains the main
        // looper. Any toast that query might post would then already be visible.
        UpdateMonitor.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unreachableServerIsRetriedThenReported() throws Exception {
        // The server is stopped at once, so every attempt fails and the check ends with the
        // network-error toast.
        serve(new byte[16], 2, 2, false).stop();
        checkUpdate(settings());
        assertTrue(toasted(R.string.updateself_network_error));
    }

    @Test
    public void noNetworkOrARepeatedPressStartsNoQuery() throws Exception {
        SettingFragment settings = settings();
        // With no network, the click gives the network tip and starts no service.
        network(-1);
        checkUpdate(settings);
        assertEquals(app.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        network(android.net.ConnectivityManager.TYPE_WIFI);
        checkUpdate(settings);
        // Two quick presses are recorded as only one service start.
        checkUpdate(settings);
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void timerRepeatsAtTheUpdateFrequency() {
        consent();
        // The last query is set to 30 hours ago, which is older than the 24-hour interval.
        DownloadUtils.getPrefs(app).edit().putLong("key_query_last_time", System.currentTimeMillis() - 30 * 3600 * 1000L).commit();
        UpdateMonitor.instance.setTimerInterval(24);
        ShadowAlarmManager.ScheduledAlarm timer = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // 24 hours is 24 × 3600 × 1000 = 86,400,000 ms between alarm repeats.
        assertEquals(24 * 3600 * 1000L, timer.getIntervalMs());
    }

    @Test
    public void dueAutomaticCheckQueriesByItself() throws Exception {
        serve(new byte[16], 2, 2, false);
        consent();
        // Consent by itself starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        // The clock is moved forward six minutes before the connectivity broadcast that triggers
        // the automatic check.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));

        app.sendBroadcast(new Intent("com.tallalix.updateself.action.CONNECTIVITY_CHANGE").setPackage(app.getPackageName()));

        // The check stores version 2 without any click, which shows the query ran by itself.
        assertTrue(runUntil(() -> DownloadUtils.getUpdateInfo(app).versionCode == 2));
    }
}
