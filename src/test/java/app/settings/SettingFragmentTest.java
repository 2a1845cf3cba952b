/*
 * Tests the settings screen's clear-cache row inside a Robolectric host activity. Clicking the row
 * deletes a seeded cache file, shows a confirmation toast and resets the size label. The test then
 * removes the fragment to check a stored timestamp.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qujie.video.small.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.prefs.SpHelper;
import support.AppTestBase;

public class SettingFragmentTest extends AppTestBase {

    @Test
    public void clearCacheDeletesTheCacheAndSaysSo() throws Exception {
        // Seeds a real file in the cache directory, so the test can see the clear actually delete
        // something.
        File cached = new File(app.getCacheDir(), "thumb.jpg");
        assertTrue(cached.createNewFile());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment fragment = new SettingFragment();
        // commitNow attaches the fragment synchronously, so requireView can be used on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView version = fragment.requireView().findViewById(R.id.title_version);
        assertTrue(version.getText().toString().startsWith("V"));

        fragment.requireView().findViewById(R.id.clear_cache_layout).performClick();

        // Clearing does not finish during the click, so the test waits for the confirmation toast
        // before checking the file.
        assertTrue(runUntil(() -> app.getString(R.string.setting_cache_ok).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cached.exists());
        TextView size = fragment.requireView().findViewById(R.id.clear_cache_size);
        assertEquals(app.getString(R.string.setting_cache_text), size.getText().toString());

        // The fragment is removed and the main looper drained so teardown work runs. The default
        // of -1 makes a missing key distinguishable from a stored 0.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0L, SpHelper.getPreferences(app).getLong("clean_cache_time", -1L));
    }
}
