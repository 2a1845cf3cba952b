/*
 * Checks small helper rules one at a time: ripple alpha, text and number helpers, permission and
 * network checks, and the DES cipher factory. It also covers the battery threshold, Binder
 * dispatch in the progress observer stub and the download interceptor's network gate. AppTestBase
 * supplies the fresh app, the Wi-Fi default and network().
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Parcel;

import com.liulishuo.okdownload.core.connection.DownloadConnection;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import app.ripple.RippleColors;
import app.update.TextUtils2;
import app.update2.IProgressObserver;
import chain.DownloadChain;
import connection.Connection;
import interceptor.DownloadInterceptor;
import shadow.ShadowDrawer;
import support.AppTestBase;
import task.DownloadJob;

public class HelperRulesTest extends AppTestBase {

    @Test
    public void rippleAlphaIsDoubledAndCapped() {
        // Pressed doubles the alpha, 64 to 128, and keeps the RGB.
        int color = RippleColors.getRippleColorForState(ColorStateList.valueOf(Color.argb(64, 10, 20, 30)), RippleColors.PRESSED_STATE_SET);
        assertEquals(Color.argb(128, 10, 20, 30), color);
        // Alpha 200 would double to 400 and is capped at 255, even for an empty state set; a null
        // list gives 0.
        assertEquals(255, Color.alpha(RippleColors.getRippleColorForState(ColorStateList.valueOf(Color.argb(200, 0, 0, 0)), new int[0])));
        assertEquals(0, RippleColors.getRippleColorForState(null, new int[0]));
        // Pressed alone is not interactive; enabled must be present too.
        assertTrue(RippleColors.isInteractiveState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}));
        assertFalse(RippleColors.isInteractiveState(new int[] {android.R.attr.state_pressed}));
        assertEquals(Color.argb(68, 0, 0, 0), new ShadowDrawer().shadowPaint.getColor());
    }

    @Test
    public void textAndNumberRules() {
        // In the range 1 to 3, 5 clamps to 3 and 0 clamps to 1.
        assertEquals(3, PermissionUtils.clamp(5, 1, 3));
        assertEquals(1, PermissionUtils.clamp(0, 1, 3));
        // Outer spaces, tabs and newlines are dropped but the inner newline stays; blank and null
        // input both give "".
        assertEquals("a\nb", TextUtils2.normalizeText(" \ta\nb \n"));
        assertEquals("", TextUtils2.normalizeText("  "));
        assertEquals("", TextUtils2.normalizeText(null));
        assertEquals("25%", TextUtils2.formatPercent(0.25f));
        StringBuilder identity = new StringBuilder();
        // The anonymous Object is the first anonymous class in this file, hence HelperRulesTest$1;
        // adding one above it changes the expected prefix.
        PermissionUtils.appendIdentity(new Object() { }, identity);
        assertTrue(identity.toString().startsWith("HelperRulesTest$1{"));
        assertThrows(IllegalArgumentException.class, () -> DeviceUtils.checkNonNegative(-1));
    }

    @Test
    public void permissionNetworkAndCipherRules() throws Exception {
        // -1 when never granted and 0 once granted, the same as PackageManager's denied and
        // granted codes.
        assertEquals(-1, PermissionUtils.checkOpPermission(app, android.Manifest.permission.CAMERA));
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        assertEquals(0, PermissionUtils.checkOpPermission(app, android.Manifest.permission.INTERNET));
        // One detector serves three checks, so it must read connectivity on each call: 1 on Wi-Fi,
        // 2 on mobile.
        app.update.NetworkTypeDetector detector = new app.update.NetworkTypeDetector(app);
        assertEquals(1, detector.getNetworkType());
        network(android.net.ConnectivityManager.TYPE_MOBILE);
        assertEquals(2, detector.getNetworkType());
        network(-1);
        assertFalse(detector.isNetworkAvailable());
        // An 8-byte key and a 16-byte block, exactly two DES blocks, so the round trip holds
        // whether or not the cipher pads.
        byte[] key = "8bytekey".getBytes();
        byte[] block = "16 bytes of text".getBytes();
        byte[] sealed = PermissionUtils.createDesCipher(javax.crypto.Cipher.ENCRYPT_MODE, key).doFinal(block);
        assertEquals(new String(block), new String(PermissionUtils.createDesCipher(javax.crypto.Cipher.DECRYPT_MODE, key).doFinal(sealed)));
        // A 4-byte key is rejected when the cipher is created, not at doFinal.
        assertThrows(java.security.InvalidKeyException.class, () -> PermissionUtils.createDesCipher(javax.crypto.Cipher.ENCRYPT_MODE, new byte[4]));
    }

    @Test
    public void batteryIsEnoughWhenChargingOrAboveTheThreshold() {
        // Level 15 of 100 is 0.15, below the 0.2 threshold while discharging.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.sendStickyBroadcast(battery);
        assertFalse(DeviceUtils.hasEnoughBattery(app, 0.2f));
        // Re-sending replaces the sticky intent; once the device is plugged in, 0.15 is enough.
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(DeviceUtils.hasEnoughBattery(app, 0.2f));
    }

    @Test
    public void binderTransactionsReachTheObserver() throws Exception {
        int[] seen = new int[3];
        IProgressObserver.Stub stub = new IProgressObserver.Stub() {
            @Override
            public void onProgress(int progress, int total) {
                seen[0] = progress;
                seen[1] = total;
            }

            @Override
            public void onStatusChanged(int status) {
                seen[2] = status;
            }
        };
        // The interface token goes first, then the arguments; setDataPosition(0) rewinds the
        // parcel so onTransact reads from the start. Code 1 carries progress and total.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.tallalix.updateself.update.IProgressObserver");
        data.writeInt(30);
        data.writeInt(90);
        data.setDataPosition(0);
        assertTrue(stub.onTransact(1, data, Parcel.obtain(), 0));
        // Code 2 carries only the status.
        data = Parcel.obtain();
        data.writeInterfaceToken("com.tallalix.updateself.update.IProgressObserver");
        data.writeInt(6);
        data.setDataPosition(0);
        assertTrue(stub.onTransact(2, data, Parcel.obtain(), 0));
        assertEquals(30, seen[0]);
        assertEquals(90, seen[1]);
        assertEquals(6, seen[2]);
        Parcel reply = Parcel.obtain();
        // This code makes the stub write its descriptor into the reply, which is read back after
        // rewinding.
        stub.onTransact(1598968902, Parcel.obtain(), reply, 0);
        reply.setDataPosition(0);
        assertEquals("com.tallalix.updateself.update.IProgressObserver", reply.readString());
    }

    @Test
    public void interceptorConnectsOnlyWhenTheNetworkChecksPass() throws Exception {
        AtomicInteger executed = new AtomicInteger();
        // Counts execute calls; every method returns null.
        DownloadConnection connection = (DownloadConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DownloadConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("execute")) executed.incrementAndGet();
                    return null;
                });
        // The same chain serves both calls, so the count shows which call executed.
        DownloadChain chain = new DownloadChain(new DownloadJob("http://127.0.0.1:1/apk", app.getFilesDir(), "a.apk"), new Connection(connection));
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        network(-1);
        // With no network, the interceptor throws before executing the connection.
        assertThrows(UnknownHostException.class, () -> new DownloadInterceptor().intercept(chain));
        assertEquals(0, executed.get());
        network(android.net.ConnectivityManager.TYPE_WIFI);
        new DownloadInterceptor().intercept(chain);
        assertEquals(1, executed.get());
    }
}
