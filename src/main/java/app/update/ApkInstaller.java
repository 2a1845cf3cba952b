package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tallalix.updateself.activity.UpdateCheckDialogActivity;

import download.DownloadInfo;
import download.HttpClient;
import provider.ApkFileProvider;
import text.Strings;
import util.FileSizeFormat;

import java.io.File;

public class ApkInstaller {

    // Returns 1 when a verified apk was handed to install, 2 when a recent download file is kept, else 0
    public static int handleDownloadedApk(Context context, HttpClient.UpdateInfo updateInfo) {
        DownloadInfo info = DownloadUtils.getDownloadInfo(context);
        if (info == null) {
            UpdateLog.logError("FileManager", "deleteUnuselessFile no history download info exist, do nothing");
            return 0;
        }
        if (updateInfo == null) {
            UpdateLog.logError("FileManager", "deleteUnuselessFile no new download info exist, do nothing");
            return 0;
        }
        if (!info.md5.equals(updateInfo.md5)) {
            UpdateLog.logError("FileManager", "deleteUnuselessFile delete history download info exist, do nothing");
            File oldFile = DownloadUtils.getApkFile(context, info.fileName);
            if (oldFile.exists()) oldFile.delete();
            File oldDownloaded = DownloadUtils.getApkFile(context, info.tempFileName);
            if (oldDownloaded.exists()) oldDownloaded.delete();
        }
        File downloadedApk = DownloadUtils.getApkFile(context, info.fileName);
        if (downloadedApk.exists()) {
            String newVerName = null;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(downloadedApk.getAbsolutePath(), 0);
                String packageName = packageInfo != null ? packageInfo.packageName : null;
                if (packageInfo != null && context.getPackageName().equals(packageName)) {
                    newVerName = packageInfo.versionName;
                    if (packageInfo.versionCode <= FileSizeFormat.getVersionCode(context)) {
                        UpdateLog.logInfo("FileManager", "deleteUnuselessFile install apk version is small, return!!!");
                        return 0;
                    }
                }
            } catch (Exception e) {
                UpdateLog.logInfo("FileManager", Strings.withError("install err = ", e));
            }
            String fileMd5 = DownloadUtils.getFileMd5(downloadedApk.getAbsolutePath());
            if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(info.md5)) {
                UpdateLog.logError("FileManager", "deleteUnuselessFile INSTALL_APK_QUIETLY, do nothing");
                Intent intent = new Intent("android.intent.action.INSTALL_APK_QUIETLY");
                intent.putExtra("package", context.getPackageName());
                context.sendBroadcast(intent);
                boolean isLauncher = DownloadUtils.isLauncherType(context);
                int launcherPolicy = DownloadUtils.getPrefs(context).getInt("launcher_policy_flag", 0);
                boolean nightTime = DownloadUtils.isNightTimeOk();
                boolean autoUpdate;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        autoUpdate = Settings.Secure.getInt(context.getContentResolver(), "allow_security_auto_update", 0) == 1;
                    } else {
                        autoUpdate = Settings.System.getInt(context.getContentResolver(), "allow_security_auto_update", 0) == 1;
                    }
                } catch (Exception e) {
                    UpdateLog.logInfo("FileManager", Strings.withError("read allowed err:", e));
                    autoUpdate = false;
                }
                UpdateLog.logInfo("FileManager", "allowed >>> " + autoUpdate + " >>>>>>>>intall deleteUnuselessFile tip  isLauncherApp = " + isLauncher + ">>> policyFlag = " + launcherPolicy + ">>> [00:30~05:59] isNightTimeOk =" + nightTime);
                if (!autoUpdate && isLauncher) {
                    if (launcherPolicy == 2 && !nightTime) return 1;
                    if (launcherPolicy == 1) {
                        UpdateCheckDialogActivity.show(context, newVerName);
                        return 1;
                    }
                }
                if (DownloadUtils.installQuietly(context, downloadedApk)) return 1;
                launchInstaller(context, downloadedApk);
                return 1;
            } else {
                UpdateLog.logError("FileManager", "deleteUnuselessFile INSTALL_APK_QUIETLY, do nothing");
                downloadedApk.delete();
            }
        }
        File oldFile = DownloadUtils.getApkFile(context, info.tempFileName);
        if (oldFile.exists()) {
            if (oldFile.length() > 1024 && info.status == 3) {
                long age = System.currentTimeMillis() - oldFile.lastModified();
                if (age < 1000 * 60 * 60 * 24 * 7) {
                    return 2;
                }
            }
            UpdateLog.logInfo("FileManager", "delete old download file");
            oldFile.delete();
        }
        return 0;
    }

    public static void launchInstaller(Context context, File apkFile) {
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = ApkFileProvider.getUriForFile(context, context.getPackageName() + ".update", apkFile);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    context.grantUriPermission("com.zhuoyi.security.service", apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    UpdateLog.logError("FileManager", "installApkFile grantUriPermission : " + e);
                }
            } else {
                apkUri = Uri.fromFile(apkFile);
            }
            installIntent.putExtra("installType", "silent");
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            UpdateLog.logInfo("FileManager", "[uri no grant]:" + apkUri);
            context.startActivity(installIntent);
        } catch (Exception e) {
            UpdateLog.logError("FileManager", "installApkFile apk file Exception: " + e.toString());
        }
    }
}
