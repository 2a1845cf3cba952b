/*
 * Formats byte counts for display and reads the app's installed version code.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public final class FileSizeFormat {
    /**
     * bytes as B, KB, MB or GB with two decimals above B, e.g. 1536 gives "1.50KB".
     */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB. For example, 5242880
        // gives 5120 KB and then 5.00MB, while 3 TB stays at "3072.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot on every device.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * The installed version code of this app, or 0 when it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
