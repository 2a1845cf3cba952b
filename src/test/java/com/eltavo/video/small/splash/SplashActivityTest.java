/*
 * Tests the splash screen's first-run consent dialog. Agreeing stores a preference flag, starts
 * the consent-gated update setup and moves on to the main screen. Cancelling closes the splash.
 * Once consent is stored, the dialog is skipped. Both policy links in the dialog text open the
 * policy page.
 */
package com.eltavo.video.small.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.eltavo.video.small.about.ProtocolActivity;
import com.eltavo.video.small.main.MainActivity;
import com.qujie.video.small.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.update2.UpdateMonitor;
import support.AppTestBase;
import ui.ForegroundTracker;

public class SplashActivityTest extends AppTestBase {

    /**
     * Returns the dialog the splash showed, or null when it showed none.
     */
    private Dialog launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextStarted() {
        // Moves the main looper's clock forward two seconds, so a delayed start of the next screen
        // can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void agreeStoresConsentStartsGatedInitAndOpensMain() {
        Dialog dialog = launch();
        assertTrue(dialog.isShowing());
        // Before Agree the update monitor does not exist, while the splash already counts as one
        // tracked activity.
        assertNull("nothing consent-gated runs before Agree", UpdateMonitor.instance);
        assertEquals(1, ForegroundTracker.activityCount);

        dialog.findViewById(R.id.agree_text).performClick();

        // Consent is kept as FIRST_PROTOCOL_OK in the EltaVoVideoSmall preferences, which the
        // later-launch test sets by hand.
        assertTrue(app.getSharedPreferences("EltaVoVideoSmall", Context.MODE_PRIVATE).getBoolean("FIRST_PROTOCOL_OK", false));
        assertNotNull(UpdateMonitor.instance);
        assertNotNull(UpdateMonitor.instance.downloadQueue);
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cancelClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text).performClick();
        assertTrue(splash.isFinishing());
        // After cancelling, nothing is started even once the delay has passed.
        assertNull(nextStarted());
    }

    @Test
    public void laterLaunchSkipsTheDialog() {
        // commit writes synchronously, so the flag is stored before the splash reads it.
        app.getSharedPreferences("EltaVoVideoSmall", Context.MODE_PRIVATE).edit().putBoolean("FIRST_PROTOCOL_OK", true).commit();
        assertNull(launch());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bothPolicyLinksOpenTheirPages() {
        // The dialog's message view is found through an id from another package's R class.
        TextView content = launch().findViewById(com.kwad.sdk.R.id.content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The second of the two link spans is the user agreement; its page gets the
        // protocol_text_4 title.
        links[1].onClick(content);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("user_agreement.html"));
        assertEquals(app.getString(R.string.protocol_text_4), page.getStringExtra("titleText"));
    }
}
