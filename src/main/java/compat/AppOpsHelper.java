/*
 * Wrappers for checking an app op. getAppOpsManager fetches the manager, and checkOp asks for a
 * mode through checkOpNoThrow, which reports a security failure as MODE_ERRORED instead of
 * throwing.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;

public final class AppOpsHelper {
    public static AppOpsManager getAppOpsManager(Context context) {
        // The result may be null, and checkOp accepts that.
        return (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }

    /**
     * The op's mode for uid and packageName; MODE_IGNORED when there is no AppOpsManager.
     */
    public static int checkOp(AppOpsManager appOps, String op, int uid, String packageName) {
        return appOps == null ? AppOpsManager.MODE_IGNORED : appOps.checkOpNoThrow(op, uid, packageName);
    }

    public static String getPackageName(Context context) {
        return context.getOpPackageName();
    }
}
