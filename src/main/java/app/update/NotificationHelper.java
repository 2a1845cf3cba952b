/*
 * Posts, replaces and clears one system notification for the app's self-update flow, always under
 * the fixed id NOTIFY_ID. The constructor keeps the application context and notification manager,
 * creates the "update_id" channel on Android O and later, and picks the small icon. The two update
 * prompts read the stored UpdateInfo and post nothing when it is null, while notifyDownloadError
 * posts plain error text. Every posting method cancels the previous notification first, which also
 * resets paused, then notifies.
 */
package app.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qujie.video.small.R;
import util.FileSizeFormat;
import download.HttpClient.UpdateInfo;
import app.notification.NotificationBuilder;

/**
 * 通知栏帮助类
 */
public class NotificationHelper {
    /**
     * One id for every notification here, so each post replaces whatever is showing and cancel
     * clears it.
     */
    public final static int NOTIFY_ID = 88766;

    public Context context;

    /**
     * Static, so the icon chosen by the most recently constructed helper applies to every
     * instance.
     */
    public static int smallIcon;
    public NotificationManager notificationManager;
    /**
     * True only after notifyUpdatePaused posted with cantResume true; cancelNotification puts it
     * back to false.
     */
    public boolean paused = false;

    /**
     * Shows the "update now" prompt with the version code, then a space and the size formatted by
     * FileSizeFormat.
     */
    public void showUpdateNotification() {
        UpdateInfo info = DownloadUtils.getUpdateInfo(context);
        if (info == null) {
            return;
        }
        String title = getAppName();
        String subtitle = context.getString(R.string.updateself_version_code, info.versionCode + "");
        subtitle += (" " + context.getString(R.string.updateself_version_size, FileSizeFormat.format(info.size)));
        Intent intent = new Intent("com.tallalix.updateself.action.INSTALL_RIGHTNOW");
        // Limiting the broadcast to this app's package means only its own receiver gets the
        // install action.
        intent.setPackage(context.getApplicationContext().getPackageName());

        // Same action, package and request code 0 as in notifyUpdatePaused, so both match one
        // PendingIntent and FLAG_UPDATE_CURRENT makes the latest call's extras win.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // On O and later the builder takes the channel id created in ensureChannel; the older
        // branch builds the same content without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilder builder = new NotificationBuilder(context, "update_id");
            builder.applySmallIcon(smallIcon);
            builder.setTitleText(title);
            builder.setBodyText(subtitle);
            builder.setButtonText(context.getText(R.string.updateself_update_right_now));
            builder.setButtonIntent(pending);

            Notification notification = builder.build();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Cancelling first also clears the paused flag.
            cancelNotification();
            notificationManager.notify(NOTIFY_ID, notification);
            return;
        }

        NotificationBuilder builder = new NotificationBuilder(context);

        builder.applySmallIcon(smallIcon);
        builder.setTitleText(title);
        builder.setBodyText(subtitle);
        builder.setButtonText(context.getText(R.string.updateself_update_right_now));
        builder.setButtonIntent(pending);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        cancelNotification();
        notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Notify update was paused
     *
     * @param cantResume whether the pause happened on a mobile network; if true the notification
     *                   message will use a different prompt
     */
    public void notifyUpdatePaused(boolean cantResume) {
        UpdateInfo info = DownloadUtils.getUpdateInfo(context);
        if (info == null) {
            return;
        }
        String title = getAppName();
        // cantResume picks the mobile-network continue text; otherwise the network-error text is
        // shown.
        CharSequence subtitle = context.getText(cantResume ? R.string.updateself_download_continue_mobile
                : R.string.updateself_network_error
        );
        UpdateLog.logInfo("NotifyHelper", "notifyUpdatePaused isMobile " + cantResume);

        Intent intent = new Intent("com.tallalix.updateself.action.INSTALL_RIGHTNOW");
        intent.setPackage(context.getApplicationContext().getPackageName());
        // Passes cantResume on to the receiver as ignore_mobile.
        intent.putExtra("ignore_mobile", cantResume);

        PendingIntent pending = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilder builder = new NotificationBuilder(context, "update_id");

            builder.applySmallIcon(smallIcon);
            builder.setTitleText(title);
            builder.setBodyText(subtitle);
            builder.setButtonText(context.getText(R.string.updateself_download_continue));
            builder.setButtonIntent(pending);
            Notification notify = builder.build();

            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            cancelNotification();
            notificationManager.notify(NOTIFY_ID, notify);
            // Set only after cancelNotification, which would otherwise reset it to false.
            paused = cantResume;
            return;
        }

        NotificationBuilder builder = new NotificationBuilder(context);

        builder.applySmallIcon(smallIcon);
        builder.setTitleText(title);
        builder.setBodyText(subtitle);
        builder.setButtonText(context.getText(R.string.updateself_download_continue));
        builder.setButtonIntent(pending);

        Notification notify = builder.build();

        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        cancelNotification();
        notificationManager.notify(NOTIFY_ID, notify);
        paused = cantResume;
    }

    public NotificationHelper(final Context applicationContext) {
        // Keeps the application context, not the caller's, for later string, resource and package
        // lookups.
        context = applicationContext.getApplicationContext();

        notificationManager = (NotificationManager) applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Must run after notificationManager is assigned, since ensureChannel skips channel
        // creation when it is null.
        ensureChannel();

        // A configured value of -1 selects the built-in icon; any other value is used as given.
        smallIcon = DownloadUtils.getNotifyIcon(context) == -1 ?
                R.drawable.updateself_ic_notify_small : DownloadUtils.getNotifyIcon(context);
        UpdateLog.logInfo("NotifyHelper", "NotificationHelper NOTIFY_SMALL_ICON:" + smallIcon
                + ",[" + DownloadUtils.getNotifyIcon(context) + "," + R.drawable.updateself_ic_notify_small + "]");
        // Fall back to the built-in icon if the configured one cannot be loaded
        try {
            // The drawable is discarded; only whether loading it throws matters.
            context.getResources()
                    .getDrawable(smallIcon);
        } catch (Exception e) {
            e.printStackTrace();
            smallIcon = R.drawable.updateself_ic_notify_small;

            UpdateLog.logInfo("NotifyHelper", "NotificationHelper err " + e);
        }
    }

    /**
     * Creates the "update_id" channel that every notification here uses; creating it again
     * changes nothing.
     */
    public void ensureChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW is used for this channel.
            NotificationChannel channel = new NotificationChannel("update_id", "更新提醒", NotificationManager.IMPORTANCE_LOW);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Clear notification register here
     */
    public void cancelNotification() {
        paused = false;
        notificationManager.cancel(NOTIFY_ID);
    }

    public String getAppName() {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }

        // Reads the label the package manager reports for this app's package.
        return (String) pm.getApplicationLabel(appInfo);
    }

    /**
     * Shows a download error: step 11 means not enough space, step 12 a broken downloaded file.
     */
    public void notifyDownloadError(int step) {
        // Unlike the update prompts, this has no button or intent and needs no UpdateInfo.
        String title = getAppName();
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "update_id");
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setSmallIcon(smallIcon).setContentTitle(title);
        switch (step) {
            case 11:
                builder.setContentText(context.getString(R.string.updateself_no_enough_space_notice));
                break;
            case 12:
                builder.setContentText(context.getString(R.string.updateself_downloaded_file_error));
                break;
            // Any other step throws before anything is cancelled or posted, so the current
            // notification stays.
            default:
                throw new IllegalArgumentException("Unknown flag " + step);
        }
        Notification noti = builder.build();

        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        // Replaces any update or paused prompt still showing.
        cancelNotification();
        notificationManager.notify(NOTIFY_ID, noti);
    }
}
