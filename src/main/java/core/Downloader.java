/*
 * A process-wide singleton whose Strategy forwards network checks to okdownload's configured
 * download strategy. Each check returns normally when the network allows the download and throws
 * IOException when it does not. It keeps no state of its own, so every check asks okdownload
 * again.
 */
package core;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;

import java.io.IOException;

/**
 * The download engine's checks before a connection is made, done by okdownload's strategy.
 */
public final class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    public final Strategy strategy = new Strategy();

    public static Downloader get() {
        return INSTANCE;
    }

    public static final class Strategy {
        /**
         * Throws when task may run on Wi-Fi only and the network is not Wi-Fi.
         */
        public void checkTask(DownloadTask task) throws IOException {
            // OkDownload.with() builds okdownload's default setup on first use if none was set.
            OkDownload.with().downloadStrategy().inspectNetworkOnWifi(task);
        }

        /**
         * Throws when there is no network.
         */
        public void check() throws IOException {
            OkDownload.with().downloadStrategy().inspectNetworkAvailable();
        }
    }
}
