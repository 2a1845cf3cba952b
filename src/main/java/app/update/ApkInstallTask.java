package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tallalix.updateself.activity.UpdateCheckDialogActivity;

import download.DownloadInfo;
import text.Strings;
import util.FileSizeFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ApkInstallTask implements Runnable {

    public final Context context;

    public ApkInstallTask(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void run() {
        UpdateLog.logInfo("FileManager", "installApkFile Thread:" + Thread.currentThread().getName());
        Context ctx = this.context;
        DownloadInfo info = DownloadUtils.getDownloadInfo(ctx);
        if (info == null) {
            UpdateLog.logError("FileManager", "installApkFile apk file incorrect, file not found");
            return;
        }
        File apkFile = DownloadUtils.getApkFile(ctx, info.fileName);
        if (info.isDownloaded(ctx) || apkFile.exists()) {
            DownloadUtils.saveDownloadInfo(ctx, info);
            String newVer = null;
            try {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                String packageName = packageInfo != null ? packageInfo.packageName : null;
                if (packageInfo != null && ctx.getPackageName().equals(packageName)) {
                    newVer = packageInfo.versionName;
                    if (packageInfo.versionCode <= FileSizeFormat.getVersionCode(ctx)) {
                        UpdateLog.logInfo("FileManager", "installApkFile install apk version is small, return!!!");
                        return;
                    }
                }
            } catch (Exception e) {
                UpdateLog.logInfo("FileManager", Strings.withError("install err = ", e));
            }
            String fileMd5 = DownloadUtils.getFileMd5(apkFile.getAbsolutePath());
            if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(info.md5)) {
                if (ctx.getPackageName().equals("com.zhuoyi.security.service")) {
                    String filePath = info.getApkPath(ctx);
                    int flags = ctx.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES) != null ? 1 : 0;
                    if (flags == 0) {
                        String newFilePath = info.getApkPath(ctx) + ".decode";
                        File decodedFile = null;
                        try (FileInputStream fis = new FileInputStream(apkFile);
                             FileOutputStream fos = new FileOutputStream(newFilePath)) {
                            byte[] buffer = new byte[1024];
                            byte[] decrypted = new byte[1024];
                            int bytesRead;
                            // The stored file is not a readable apk: restore it by XOR-ing every byte with 2
                            while ((bytesRead = fis.read(buffer)) != -1) {
                                for (int i = 0; i < bytesRead; ++i) {
                                    decrypted[i] = (byte) (buffer[i] ^ 0x02);
                                }
                                fos.write(decrypted, 0, bytesRead);
                                fos.flush();
                            }
                            decodedFile = new File(newFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new File(newFilePath).delete();
                        }
                        // A failed decode keeps the verified download and drops the partial copy.
                        if (decodedFile == null) return;
                        DownloadUtils.getApkFile(ctx, info.fileName).delete();
                        apkFile = decodedFile;
                    }
                }
                Intent silentIntent = new Intent("android.intent.action.ELTAVO_INSTALL_APK_QUIETLY");
                silentIntent.putExtra("package", ctx.getPackageName());
                ctx.sendBroadcast(silentIntent, "com.zhuoyi.app.permission.INTERNEL_FLAG");
                boolean isLauncher = DownloadUtils.isLauncherType(ctx);
                int policy = DownloadUtils.getPrefs(ctx).getInt("launcher_policy_flag", 0);
                boolean night = DownloadUtils.isNightTimeOk();
                boolean isAutoUpdate;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        isAutoUpdate = Settings.Secure.getInt(ctx.getContentResolver(), "allow_security_auto_update", 0) == 1;
                    } else {
                        isAutoUpdate = Settings.System.getInt(ctx.getContentResolver(), "allow_security_auto_update", 0) == 1;
                    }
                } catch (Exception e) {
                    UpdateLog.logInfo("FileManager", Strings.withError("read allowed err:", e));
                    isAutoUpdate = false;
                }
                UpdateLog.logInfo("FileManager", "allowed >>> " + isAutoUpdate + " >>>>>>>>intall deleteUnuselessFile tip  isLauncherApp = " + isLauncher + ">>> policyFlag = " + policy + ">>> [00:30~05:59] isNightTimeOk =" + night);
                if (!isAutoUpdate && isLauncher) {
                    if (policy == 2 && !night) return;
                    if (policy == 1) {
                        UpdateCheckDialogActivity.show(ctx, newVer);
                        return;
                    }
                }
                boolean installed = DownloadUtils.installQuietly(ctx, apkFile);
                if (installed && ctx.getPackageName().equals("com.zhuoyi.security.service")) {
                    apkFile.delete();
                }
                if (!installed) {
                    ApkInstaller.launchInstaller(ctx, apkFile);
                }
            } else {
                UpdateLog.logError("FileManager", "installApkFile apk file incorrect, file md5: " + fileMd5);
                UpdateLog.logError("FileManager", "installApkFile apk file incorrect, right md5:" + info.md5);
            }
        }
    }
}
