/*
 * Tests the help screen's two rows. The service row opens the dialer with the number shown on
 * screen. The feedback row only shows a toast when there is no network.
 */
package com.eltavo.video.small.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qujie.video.small.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import support.AppTestBase;

public class HelpActivityTest extends AppTestBase {

    @Test
    public void serviceRowDialsTheShownNumber() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.service_layout).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is "tel:" plus the same string resource the screen displays, so changing
        // that resource changes both.
        assertEquals("tel:" + help.getString(R.string.help_tel), dial.getDataString());
    }

    @Test
    public void feedbackWithoutNetworkOnlySaysSo() {
        // The network is cut before the activity is built, so the click sees no connection.
        network(-1);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.feedback_layout).performClick();
        assertEquals(help.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast());
        // No activity is started; the toast is the only response.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
