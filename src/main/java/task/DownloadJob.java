/*
 * Fixes every update download's okdownload settings in one constructor, so callers pass only the
 * url, the target directory and the file name.
 */
package task;

import android.net.Uri;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

/**
 * The self-update APK download: one connection into parentDir/fileName, resumed from the saved
 * breakpoint when one exists. Callbacks come on the download thread, in step with the block
 * offsets they report (progress at most every 500 ms); observers are posted to the main thread.
 */
public class DownloadJob extends DownloadTask {
    /**
     * parentDir becomes a file Uri; startNewTask passes the app's files directory and the record's
     * .tmp name.
     */
    public DownloadJob(String url, File parentDir, String fileName) {
        super(url, Uri.fromFile(parentDir), 0, 4096, 16384, 65536, 2000, false, 500,
                null, fileName, true, false, false, 1, false);
    }
}
