/*
 * Sets up each Robolectric test and supplies the helpers the update tests share. freshInstall
 * resets cached statics and providers, and serve and network change the package and connectivity
 * state the app reads. runUntil pumps the main looper and started services until a condition
 * holds, and stopServer stops whatever serve started.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.eltavo.video.small.VideoApplication;
import com.kwad.sdk.api.KsAdSDK;
import com.tallalix.updateself.app.UpdateSelfService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.update.DownloadUtils;
import updateserver.UpdateServer;
import app.update2.DownloadManager;
import app.update2.UpdateMonitor;
import ui.ForegroundTracker;
import util.ServiceLauncher;

/**
 * Each test starts from a fresh install: the process-wide state of the last test is cleared, the
 * manifest's providers are created as Android would, and the device is on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    /**
     * Set only by serve; null when a test serves nothing.
     */
    private UpdateServer server;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static fields can outlive a test even though the Application is new, so each cached one
        // is reset here.
        UpdateMonitor.instance = null;
        UpdateSelfService.sInstance = null;
        ForegroundTracker.activityCount = 0;
        DownloadManager.lastUpdateTime = 0;
        DownloadUtils.newInfoPrefs = null;
        ServiceLauncher.sToast = null;
        // The field is package-private in the stub, hence reflection; once it is cleared, the stub
        // loader reports errors until init runs again.
        Field initialized = KsAdSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // Each manifest provider is created with its ProviderInfo so it registers under its
        // declared authority; a missing or non-provider class fails setup.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The user's earlier consent, then the consent-gated start as on a later launch. */
    protected void consent() {
        // commit, not apply, so the flag is stored before initSdks runs.
        app.getSharedPreferences("EltaVoVideoSmall", Context.MODE_PRIVATE).edit().putBoolean("FIRST_PROTOCOL_OK", true).commit();
        ((VideoApplication) app).initSdks();
    }

    /** TYPE_WIFI, TYPE_MOBILE, or -1 for no network. */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; any other type gives a connected network of
        // that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Serves apk as version versionCode from the update-server stand-in, which the app then queries. */
    protected UpdateServer serve(byte[] apk, int versionCode, int type, boolean wrongMd5) throws Exception {
        Path file = Files.createTempFile("update", ".apk");
        Files.write(file, apk);
        // Port 0 is passed, and the port actually used is read back from server.port() for the
        // URL.
        server = new UpdateServer(0, file, versionCode, "2.0", type, "Faster start", 24, wrongMd5);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("UPDATESELF_UPDATEURL", "http://127.0.0.1:" + server.port() + "/update");
        return server;
    }

    /**
     * Runs the main looper and the services it starts until done holds, letting the app's
     * background threads work in between; false when 20 s pass first.
     */
    protected boolean runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Advances the paused main looper by 100 ms, running every post due in that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            // Robolectric only records startService, so each recorded intent becomes a new
            // UpdateSelfService given start id 1; services started meanwhile drain in the same
            // pass.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(UpdateSelfService.class, started).create().startCommand(0, 1);
            }
            if (done.getAsBoolean()) return true;
            // Real sleep so background threads make progress between rounds; the 20 s deadline is
            // wall-clock time, not looper time.
            Thread.sleep(20);
        }
        return false;
    }
}
