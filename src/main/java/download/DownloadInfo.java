/*
 * Holds one saved download record and round-trips it as text. parse reads the six comma-separated
 * fields back, and toString writes them in the same order. Both file names are derived from md5
 * and versionCode at parse time. persist hands the whole record to DownloadUtils for saving. The
 * file helpers resolve both names through DownloadUtils.getApkFile, so a finished download is
 * detected only by its final file existing.
 */
package download;

import android.content.Context;

import java.io.File;

import app.update.DownloadUtils;

/**
 * The saved record of the update download, stored as "downInfoStr":
 * "status,md5,url,downloadType,versionCode,totalSize". Status 1 is new, 2 downloading, 3 paused or
 * failed; downloadType 2 is a background download.
 */
public class DownloadInfo {
    public int status;
    public String md5;
    public String url;
    public int downloadType;
    public int versionCode;
    public long totalSize;
    public String fileName;
    public String tempFileName;

    /**
     * Parses a saved record; returns null when it is missing or malformed.
     */
    public static DownloadInfo parse(String saved) {
        if (saved == null) {
            return null;
        }
        // The limit -1 keeps trailing empty fields, so an empty last field still gives six parts
        // and then fails in parseLong. A url or md5 containing a comma gives more than six parts,
        // so the record is rejected.
        String[] parts = saved.split(",", -1);
        if (parts.length != 6) {
            return null;
        }
        try {
            DownloadInfo info = new DownloadInfo();
            info.status = Integer.parseInt(parts[0]);
            info.md5 = parts[1];
            info.url = parts[2];
            info.downloadType = Integer.parseInt(parts[3]);
            info.versionCode = Integer.parseInt(parts[4]);
            info.totalSize = Long.parseLong(parts[5]);
            // For example, md5 "ab" with versionCode 12 gives "Update_ab_12.apk" and the temp name
            // "Update_ab_12.apk.tmp". Both names are set only here, so a DownloadInfo made with
            // new has them null.
            info.fileName = "Update_" + info.md5 + "_" + info.versionCode + ".apk";
            info.tempFileName = info.fileName + ".tmp";
            return info;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return status + "," + md5 + "," + url + "," + downloadType + "," + versionCode + "," + totalSize;
    }

    public boolean isDownloaded(Context context) {
        return getApkFile(context).exists();
    }

    public String getApkPath(Context context) {
        return getApkFile(context).getAbsolutePath();
    }

    public void persist(Context context) {
        DownloadUtils.saveDownloadInfo(context, this);
    }

    public File getApkFile(Context context) {
        return DownloadUtils.getApkFile(context, fileName);
    }

    public File getTmpFile(Context context) {
        return DownloadUtils.getApkFile(context, tempFileName);
    }
}
