/*
 * Drives the self-update flow end to end. A local server from serve answers the version check, and
 * the tests either click through Settings and UpdateDialogActivity or feed UpdateMonitor's task
 * directly. They then assert on started activities and services, on notifications and on what
 * DownloadUtils saved. App threads do the work, so waits go through runUntil, and the field
 * started carries the intent a waiting lambda took to the assertions after it.
 */
package com.tallalix.updateself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qujie.video.small.R;
import com.tallalix.updateself.activity.UpdateDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.settings.SettingFragment;
import app.update.DownloadUtils;
import app.update2.DownloadManager;
import app.update2.UpdateMonitor;
import download.DownloadInfo;
import support.AppTestBase;

public class UpdateDownloadTest extends AppTestBase {
    /**
     * Every (current, total) pair received, in arrival order; only the last pair is checked.
     */
    private final List<int[]> progress = new ArrayList<>();
    /**
     * Each getNextStartedActivity call removes the intent from Robolectric's queue, so the next
     * wait sees only activities started later.
     */
    private Intent started;

    private final DownloadManager.ProgressListener recorder = new DownloadManager.ProgressListener() {
        @Override
        public void onProgress(int current, int total) {
            progress.add(new int[] {current, total});
        }

        @Override
        public void onStatusChanged(int status) {
        }
    };

    /**
     * Tests read element 0, assuming the update notice is the first notification posted.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Checks for an update from Settings and answers the update dialog with OK. */
    private void checkAndAccept(byte[] apk, boolean wrongMd5) throws Exception {
        // serve sets the update URL meta-data, so it must come before the click triggers the
        // check.
        serve(apk, 2, 2, wrongMd5);
        consent();
        // commitNow attaches the fragment synchronously, so requireView below finds its layout.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment settings = new SettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // Registered before the click so no progress call is missed; freshInstall cleared
        // UpdateMonitor.instance, so this must follow consent().
        UpdateMonitor.instance.getTask().registerObserver("test", recorder);
        settings.requireView().findViewById(R.id.check_update_layout).performClick();
        // The first activity started is taken as the update dialog, and its own intent builds
        // UpdateDialogActivity so the dialog gets the extras the app chose.
        assertTrue(runUntil(() -> (started = shadowOf(app).getNextStartedActivity()) != null));
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, started).setup().get();
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    /**
     * String.valueOf turns a missing title into "null" instead of throwing, so polling just
     * continues.
     */
    private boolean downloaded() throws Exception {
        String done = app.getString(R.string.updateself_download_sucessed, app.getString(R.string.app_name));
        return runUntil(() -> !notifications().isEmpty()
                && done.equals(String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE))));
    }

    @Test
    public void acceptedUpdateDownloadsWithProgressAndGoesToTheInstaller() throws Exception {
        // 307200 seeded random bytes, identical on every run.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        checkAndAccept(apk, false);

        // The second started activity must be the installer: a VIEW intent for an APK, with a URI
        // under the package name plus ".update" and a read grant.
        assertTrue(runUntil(() -> (started = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals(app.getPackageName() + ".update", started.getData().getAuthority());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The last call must report 307200 of 307200, the same count DownloadUtils stores.
        int[] last = progress.get(progress.size() - 1);
        assertEquals(apk.length, last[0]);
        assertEquals(apk.length, last[1]);
        assertEquals(apk.length, DownloadUtils.getDownloadProgress(app));
        assertTrue(downloaded());
        android.app.PendingIntent tap = notifications().get(0).contentIntent;
        assertTrue(shadowOf(tap).isServiceIntent());
        assertEquals(4001, shadowOf(tap).getSavedIntent().getIntExtra("startFlag", 0));
    }

    @Test
    public void fileWithTheWrongMd5IsNotInstalled() throws Exception {
        checkAndAccept(new byte[4096], true);
        assertTrue(downloaded());
        // An empty task on UpdateMonitor.executor, then a drained main looper, give the
        // post-download work time to run before the test asserts that no installer started.
        UpdateMonitor.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadInfo info = DownloadUtils.getDownloadInfo(app);
        assertTrue(info.getApkFile(app).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backgroundUpdateDownloadsWithoutAskingWhenTheBatteryAllows() throws Exception {
        // Sticky battery state of 80 out of 100, for the app's background download check.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        serve(new byte[8192], 2, 4, false);
        consent();
        // startService only records the intent; runUntil below creates UpdateSelfService and
        // delivers it.
        app.startService(new Intent(app, com.tallalix.updateself.app.UpdateSelfService.class).putExtra("startFlag", 1001));

        // No dialog is clicked, so the first started activity must already be the installer, and
        // no notification is posted.
        assertTrue(runUntil(() -> (started = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(2, DownloadUtils.getDownloadInfo(app).downloadType);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notificationButtonStartsTheDownload() throws Exception {
        consent();
        savedUpdate();
        // setPackage makes the broadcast explicit; the service intent with startFlag 2004 is only
        // read from the queue, never run.
        Intent button = new Intent("com.tallalix.updateself.action.INSTALL_RIGHTNOW").setPackage(app.getPackageName()).putExtra("ignore_mobile", true);
        app.sendBroadcast(button);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2004, shadowOf(app).getNextStartedService().getIntExtra("startFlag", 0));
    }

    private void savedUpdate() {
        // Stands for an update already fetched: version 2 in the new-info prefs and a DownloadInfo
        // parsed from comma-separated text.
        DownloadUtils.getNewInfoPrefs(app).edit().putInt("versionCode", 2).putInt("policy", 1)
                .putString("title", "2.0").putLong("totlesize", 100).commit();
        DownloadUtils.saveDownloadInfo(app, DownloadInfo.parse("1,abc,http://127.0.0.1:1/apk,1,2,100"));
    }

    @Test
    public void downloadStoppedOfflineIsPausedWithNoticeAndDialog() throws Exception {
        consent();
        savedUpdate();
        com.tallalix.updateself.app.UpdateSelfService.getInstance(app);
        Robolectric.buildActivity(FragmentActivity.class).setup();
        network(-1);

        // Injects status 0 as if the download had reported it.
        UpdateMonitor.instance.getTask().observerStub.onStatusChanged(0);

        assertTrue(runUntil(() -> (started = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(3, started.getIntExtra("alert.extra.dialog", 0));
        assertEquals(app.getString(R.string.updateself_network_error),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, DownloadUtils.getDownloadInfo(app).status);
    }

    @Test
    public void downloadFailingOnWifiIsRestartedThreeTimesThenSavedAsPaused() throws Exception {
        consent();
        savedUpdate();
        com.tallalix.updateself.app.UpdateSelfService.getInstance(app);
        // One-element array so the anonymous listener can count.
        int[] failures = {0};
        UpdateMonitor.instance.getTask().registerObserver("test", new DownloadManager.ProgressListener() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onStatusChanged(int status) {
                if (status == 0 || status == 4) failures[0]++;
            }
        });

        UpdateMonitor.instance.getTask().observerStub.onStatusChanged(0);

        // Expects four failures: the injected status and three more, all before the info is saved
        // with status 3.
        assertTrue(runUntil(() -> DownloadUtils.getDownloadInfo(app).status == 3));
        assertEquals(4, failures[0]);
    }

    @Test
    public void forcedUpdateExitClosesTheActivitiesStillAlive() throws Exception {
        consent();
        savedUpdate();
        // A cleared reference, so the exit path meets an activity that is already gone.
        UpdateMonitor.instance.downloadQueue.activities.put(0, new java.lang.ref.WeakReference<>(null));
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Cancelling this variant 5 dialog must finish both the dialog and main.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class,
                new Intent().putExtra("alert.extra.dialog", 5)).setup().get();

        dialog.findViewById(R.id.dialog_cancel).performClick();

        assertTrue(main.isFinishing());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void downloadingDialogShowsLiveProgressUntilCancelled() throws Exception {
        consent();
        savedUpdate();
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class,
                new Intent().putExtra("alert.extra.dialog", 4)).setup().get();

        // Progress is posted to the main looper, hence the idle; 50 of 100 shows as "50%".
        UpdateMonitor.instance.getTask().observerStub.onProgress(50, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.updateself_downloaded, "50%"), ((TextView) dialog.findViewById(R.id.download)).getText().toString());

        app.sendBroadcast(new Intent("com.tallalix.updateself.action.CANCEL_DIALOG"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void firstStartAfterTheUpgradeNotifiesAndClearsTheUpdate() throws Exception {
        // The upgrade state must exist before consent(); createNewFile returning true shows that
        // no earlier test left the file behind.
        savedUpdate();
        DownloadUtils.getPrefs(app).edit().putInt("save_version", 0).commit();
        File apk = DownloadUtils.getDownloadInfo(app).getApkFile(app);
        assertTrue(apk.createNewFile());

        consent();

        assertEquals(app.getString(R.string.updateself_notify_success_congrate),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(apk.exists());
        assertNull(DownloadUtils.getDownloadInfo(app));
        assertFalse(DownloadUtils.getNewInfoPrefs(app).contains("versionCode"));
    }
}
