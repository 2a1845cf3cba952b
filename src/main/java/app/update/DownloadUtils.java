/*
 * Holds the self-update state behind static helpers. The "updateSelf" preferences store the
 * download record as text, the downloaded byte count, the notification icon and several flags. The
 * update info lives in "newInfoSp", and the APKs sit in the app's files directory, where
 * getFileMd5 can check them. The remaining helpers answer environment questions: whether this
 * package handles the home intent, whether it is the early-morning window, and package and
 * notification lookups.
 */
package app.update;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Calendar;

import download.DownloadInfo;
import download.HttpClient;

/**
 * The self-update state: the "updateSelf" preferences (download record, progress and flags), the
 * saved update info in "newInfoSp", and the APK files in the app's files directory.
 */
public final class DownloadUtils {
    /**
     * This is filled on the first getNewInfoPrefs call and stays null until then, so read it
     * through that method.
     */
    public static SharedPreferences newInfoPrefs;

    public static SharedPreferences getPrefs(Context context) {
        // This is not cached here, so every read or write asks the application context for
        // "updateSelf" again.
        return context.getApplicationContext().getSharedPreferences("updateSelf", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getNewInfoPrefs(Context context) {
        if (newInfoPrefs == null) {
            newInfoPrefs = context.getApplicationContext().getSharedPreferences("newInfoSp", Context.MODE_PRIVATE);
        }
        return newInfoPrefs;
    }

    public static DownloadInfo getDownloadInfo(Context context) {
        // The record is stored as DownloadInfo's toString text and read back through parse. A
        // missing key passes null to parse.
        return DownloadInfo.parse(getPrefs(context).getString("downInfoStr", null));
    }

    /**
     * A null record clears the saved one.
     */
    public static void saveDownloadInfo(Context context, DownloadInfo info) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (info == null) {
            editor.remove("downInfoStr");
        } else {
            editor.putString("downInfoStr", info.toString());
        }
        // apply writes to disk in the background, but the change is visible at once to later reads
        // from the same preferences.
        editor.apply();
    }

    /**
     * The saved update info. Before any update was saved its fields are empty and its frequency is
     * 0, which the timer takes as every 24 hours.
     */
    public static HttpClient.UpdateInfo getUpdateInfo(Context context) {
        SharedPreferences prefs = getNewInfoPrefs(context);
        HttpClient.UpdateInfo info = new HttpClient.UpdateInfo();
        info.versionName = prefs.getString("title", "");
        info.versionContent = prefs.getString("content", "");
        info.versionCode = prefs.getInt("versionCode", 0);
        info.type = prefs.getInt("policy", 0);
        info.url = prefs.getString("url", "");
        info.md5 = prefs.getString("md5", "");
        // These keys must match the ones used when the info was written, "totlesize" spelling
        // included, or the defaults come back.
        info.size = prefs.getLong("totlesize", 0L);
        info.intervalHours = prefs.getInt("update_frequency", 0);
        return info;
    }

    public static File getApkFile(Context context, String fileName) {
        return new File(context.getApplicationContext().getFilesDir(), fileName);
    }

    /**
     * The file's md5 in lower-case hex, or "" when it can't be read.
     */
    public static String getFileMd5(String path) {
        // try-with-resources closes the stream whether hashing succeeds or throws.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reading in 8 KB chunks means a large APK is hashed without loading it whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so each byte gives two characters and the hex is
                // always 32 long; byte 0x0A becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            UpdateLog.logError("DownloadUtils", "md5 of " + path + ": " + e);
            return "";
        }
    }

    /**
     * True when this app is the device's home screen.
     */
    public static boolean isLauncherType(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Returns true as soon as any activity of this package handles the home intent, whether or
        // not it is the one chosen as default.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True from 00:30 to 05:59.
     */
    public static boolean isNightTimeOk() {
        Calendar now = Calendar.getInstance();
        // This counts minutes since midnight. 00:29 gives 29, which is false; 00:30 gives 30,
        // which is true; 05:59 gives 359, the last true value; 06:00 gives 360, which is false.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes >= 30 && minutes < 6 * 60;
    }

    /**
     * A silent install needs the system's INSTALL_PACKAGES permission, which an ordinary app does
     * not hold, so the caller falls back to the system installer.
     */
    public static boolean installQuietly(Context context, File apk) {
        return false;
    }

    /**
     * The notification icon stored as "use_default_icon", or -1 when none is.
     */
    public static int getNotifyIcon(Context context) {
        return getPrefs(context).getInt("use_default_icon", -1);
    }

    public static boolean isFirstEnter(Context context) {
        // This is false until the flag is written.
        return getPrefs(context).getBoolean("first_enter", false);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra detail, and a package that is not installed yields null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The bytes downloaded so far, kept as "download_size".
     */
    public static int getDownloadProgress(Context context) {
        // Stored as an int, so the count ranges up to Integer.MAX_VALUE bytes.
        return getPrefs(context).getInt("download_size", 0);
    }

    public static void saveDownloadProgress(Context context, int bytes) {
        getPrefs(context).edit().putInt("download_size", bytes).apply();
    }

    public static int getSavedVersion(Context context) {
        // This is -1 while no version has been saved.
        return getPrefs(context).getInt("save_version", -1);
    }

    public static boolean isDialogVisible(Context context) {
        return getPrefs(context).getBoolean("dialog_visible", false);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
