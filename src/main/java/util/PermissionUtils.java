package util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import compat.AppOpsHelper;

/**
 * Static helpers that hold no state.
 */
public class PermissionUtils {

    /**
     * Returns 0 when granted or when the permission has no app op. Returns -1 when the permission
     * is denied or no package owns this uid. Returns -2 when the app op mode is anything but
     * MODE_ALLOWED.
     */
    public static int checkOpPermission(Context context, String permission) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return -1;
        }
        String opName = AppOpsManager.permissionToOp(permission);
        // 该权限没有对应的 AppOp
        if (opName == null) {
            return 0;
        }
        if (packageName == null) {
            // With no package name, the first package listed for the uid is used. With a shared
            // uid, that choice depends on list order.
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages == null || packages.length <= 0) {
                return -1;
            }
            packageName = packages[0];
        }
        // True only when the package name came from the context itself. A name taken from
        // getPackagesForUid makes it false, because getPackageName returned null.
        boolean isCurrentOp = (Process.myUid() == uid) && Objects.equals(context.getPackageName(), packageName);
        // Android 10 起，调用方允许后再用本应用的 uid 和包名检查一次
        final int mode;
        if (isCurrentOp) {
            // From API 29 the calling uid is checked first, and this app's own uid and package are
            // checked only when the caller is allowed. A refusal for the caller is returned as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppOpsManager appOps = AppOpsHelper.getAppOpsManager(context);
                int op = AppOpsHelper.checkOp(appOps, opName, Binder.getCallingUid(), packageName);
                if (op == AppOpsManager.MODE_ALLOWED) {
                    mode = AppOpsHelper.checkOp(appOps, opName, uid, AppOpsHelper.getPackageName(context));
                } else {
                    mode = op;
                }
            } else {
                AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                // noteProxyOpNoThrow records the op as well as reading its mode, and reports a
                // failure as a mode instead of throwing.
                mode = appOpsManager.noteProxyOpNoThrow(opName, packageName);
            }
        } else {
            AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
            mode = appOpsManager.noteProxyOpNoThrow(opName, packageName);
        }
        if (mode != AppOpsManager.MODE_ALLOWED) {
            return -2;
        }
        return 0;
    }

    public static void appendIdentity(Object obj, StringBuilder sb) {
        if (obj == null) {
            sb.append("null");
        } else {
            // 输出形式如 SimpleName{identityHashCode
            String name = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the text after the last dot is used
            // instead, e.g. "com.a.Foo$1" gives "Foo$1". A name with no dot, or only a leading
            // one, is used whole.
            if (name.length() <= 0) {
                String className = obj.getClass().getName();
                int pos = className.lastIndexOf('.');
                if (pos > 0) {
                    name = className.substring(pos + 1);
                } else {
                    name = className;
                }
            }
            sb.append(name);
            sb.append('{');
            sb.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    public static boolean isEmpty(CharSequence charSequence) {
        // length() ：字符串长度
        return charSequence == null || charSequence.length() == 0;
    }

    /**
     * There is no check that min <= max. clamp(5, 1, 3) is 3 and clamp(0, 1, 3) is 1; with min
     * above max, values below min give min and all others give max.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    public static <T extends View> T findChildViewById(View parent, int id) {
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parentGroup = (ViewGroup) parent;
        // getChildCount() ：子 View 的数量，Returns the number of children in the group
        // getChildAt(index) ：child at the given position
        // findViewById(id)：找到ID是id的View，没有的话返回null,这个id可能是子View的子View
        for (int index = 0, count = parentGroup.getChildCount(); index < count; index++) {
            // The parent itself is never matched. Each child's subtree is searched in child order
            // and the first hit wins. The cast to T is unchecked, so a wrong type fails where the
            // result is assigned.
            T child = parentGroup.getChildAt(index).findViewById(id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns an initialized {@code Cipher} instance. The returned cipher is initialized using
     * {@code opMode}.
     *
     * @param opMode Operation mode for the cipher.
     * @param keyBytes The DES key bytes to be used.
     * @return The initialized {@code Cipher}.
     * @throws InvalidKeyException If the provided key is invalid.
     * @throws NoSuchAlgorithmException If the algorithm of the key is not supported.
     * @throws InvalidKeySpecException If the key specification is not valid.
     * @throws NoSuchPaddingException If the padding scheme is not available.
     */
    public static Cipher createDesCipher(int opMode, byte[] keyBytes)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException {
        // Materialize the DES key from the raw bytes.
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        // DESKeySpec reads the first 8 bytes of keyBytes and throws InvalidKeyException when fewer
        // are given.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = factory.generateSecret(desKeySpec);

        // Create a DES cipher and initialize it with the key.
        Cipher dataCipher = Cipher.getInstance("DES/ECB/NoPadding");
        // With NoPadding, every input to this cipher must be a multiple of 8 bytes long. ECB
        // handles each 8-byte block on its own.
        dataCipher.init(opMode, secretKey);
        return dataCipher;
    }

}
