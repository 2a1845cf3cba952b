/*
 * Tests the about screen and the policy web page it opens. AboutActivity rows start
 * ProtocolActivity with the page address and a title as extras. ProtocolActivity loads the address
 * into a WebView and shows a failure view only when the main page itself fails. Its reload button
 * reloads only when the test's network state reports a connection.
 */
package com.eltavo.video.small.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.qujie.video.small.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;

import support.AppTestBase;

public class AboutAndPolicyTest extends AppTestBase {

    @Test
    public void aboutRowOpensItsPolicyPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.privacy_layout_1).performClick();
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back here.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        // The row passes its page address under the "url" extra and its title under "titleText".
        assertEquals("https://policy.example/protocols/sampleVideo/privacy_concise.html", page.getStringExtra("url"));
        assertEquals(about.getString(R.string.about_privacy_text), page.getStringExtra("titleText"));
        // The back image finishes the activity rather than going to another screen.
        about.findViewById(R.id.back_image).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void failedPageShowsTheFailureViewAndReloadsOnlyWithNetwork() {
        String url = "https://policy.example/protocols/sampleVideo/privacy.html";
        ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class,
                new Intent(app, ProtocolActivity.class).putExtra("url", url).putExtra("titleText", "Privacy")).setup().get();
        assertEquals("Privacy", page.getBinding().titleText.getText().toString());
        assertEquals(url, shadowOf(page.getBinding().protocolWebview).getLastLoadedUrl());

        // A dynamic proxy answers every WebResourceRequest method with false. The request
        // therefore reports that it is not for the main frame, like a failed image inside the
        // page.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        page.getWebViewClient().onReceivedError(page.getBinding().protocolWebview, image, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "image";
            }
        });
        // A failed sub-resource leaves the page showing; the failure view stays hidden.
        assertEquals(View.GONE, page.getBinding().legalNetworkFail.getVisibility());
        assertEquals(View.VISIBLE, page.getBinding().protocolWebview.getVisibility());

        // The older four-argument callback carries no request object. Here it switches the screen
        // to the failure view.
        page.getWebViewClient().onReceivedError(page.getBinding().protocolWebview, -2, "offline", url);
        assertEquals(View.VISIBLE, page.getBinding().legalNetworkFail.getVisibility());
        assertEquals(View.GONE, page.getBinding().protocolWebview.getVisibility());

        // With the network set to none, pressing reload keeps the failure view up.
        network(-1);
        page.getBinding().legalReload.performClick();
        assertEquals(View.VISIBLE, page.getBinding().legalNetworkFail.getVisibility());

        network(android.net.ConnectivityManager.TYPE_WIFI);
        // Loading a blank page first means the last-loaded-URL check below can only pass if reload
        // loaded the policy address again.
        page.getBinding().protocolWebview.loadUrl("about:blank");
        page.getBinding().legalReload.performClick();
        assertEquals(View.GONE, page.getBinding().legalNetworkFail.getVisibility());
        assertEquals(View.VISIBLE, page.getBinding().protocolWebview.getVisibility());
        assertEquals(url, shadowOf(page.getBinding().protocolWebview).getLastLoadedUrl());
    }
}
