/*
 * Shows one web page whose address and title arrive as intent extras, with a loading bar, a
 * network-failure panel and a reload button. initialize sets the client and settings before the
 * first load. The client hides the bar when a page finishes, swaps the WebView for the failure
 * panel on errors, and reroutes link taps. Reload checks connectivity before loading the stored
 * url again. Back steps through the WebView's history before closing the screen, and onDestroy
 * destroys the WebView.
 */
package com.eltavo.video.small.about

import android.annotation.TargetApi
import android.net.ConnectivityManager
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import app.activity.BaseActivity
import app.binding.ActivityProtocolBinding
import com.qujie.video.small.R
import app.util.ListUtils

@Suppress("DEPRECATION")
class ProtocolActivity : BaseActivity(), View.OnClickListener {
    val binding by lazy(LazyThreadSafetyMode.NONE) {
        BindingFactory(this).createBinding()
    }
    var url: String? = null
    var titleText: String? = null

    override fun initialize(bundle: Bundle?) {
        setContentView(binding.root)
        // The client is set before loadUrl below, so the first page's finish and error callbacks
        // already reach it.
        binding.protocolWebview.webViewClient = webViewClient
        val webSettings = binding.protocolWebview.settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.builtInZoomControls = true
        binding.protocolWebview.setOnCustomScrollChangeListener(ScrollChangeListener())
        // Either extra may be absent: a null url leaves the WebView blank, and a null title shows
        // empty text.
        url = intent.getStringExtra("url")
        titleText = intent.getStringExtra("titleText")
        binding.titleText.text = titleText
        url?.let { binding.protocolWebview.loadUrl(it) }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.legal_reload -> {
                val connectivityManager =
                    this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                // The active network counts if it reports available. Otherwise the Wi-Fi entry is
                // checked as a fallback, so no active network but an available Wi-Fi entry still
                // reloads.
                val activeNetInfo = connectivityManager.activeNetworkInfo
                var networkAvailable = activeNetInfo != null && activeNetInfo.isAvailable
                if (!networkAvailable) {
                    val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    // Reads as networkInfo != null && networkInfo.isAvailable.
                    networkAvailable = !(networkInfo == null || !networkInfo.isAvailable)
                }

                if (networkAvailable) {
                    binding.legalNetworkFail.visibility = View.GONE
                    binding.protocolWebview.visibility = View.VISIBLE
                    // The WebView is shown again before loading, and the failure panel comes back
                    // only if an error callback fires again.
                    url?.let { binding.protocolWebview.loadUrl(it) }
                } else {
                    binding.legalNetworkFail.visibility = View.VISIBLE
                    binding.protocolWebview.visibility = View.GONE
                }
            }

            R.id.back_image -> finish()
            else -> throw IllegalStateException("Type of property ${view.id} is not supported")
        }
    }

    val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Pairs with shouldOverrideUrlLoading, which shows the bar again for each followed
            // link; every finished page hides it.
            binding.pbLoading.visibility = View.GONE
        }

        // The two error overloads differ only in the reload button: this one shows it, while the
        // older one below hides it. A failed image or other sub-resource leaves the page shown.
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            if (!request.isForMainFrame) return
            binding.legalNetworkFail.visibility = View.VISIBLE
            binding.protocolWebview.visibility = View.GONE
            binding.legalReload.visibility = View.VISIBLE
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            binding.legalNetworkFail.visibility = View.VISIBLE
            binding.protocolWebview.visibility = View.GONE
            binding.legalReload.visibility = View.GONE
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // Only the loading bar is hidden here; the page area keeps its current visibility.
            binding.pbLoading.visibility = View.GONE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // An empty address, or any address starting with "http" (which already covers
            // "https"), loads in this same WebView with the bar shown. Other schemes fall through
            // without loading. Both paths return true, telling the WebView that this method took
            // over the navigation.
            if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("https")) {
                binding.pbLoading.visibility = View.VISIBLE
                view.loadUrl(url)
                return true
            }
            return true
        }
    }

    override fun configureWindow() {
        ListUtils.applyStatusBarPadding(binding.titleLayout)
    }

    override fun afterInit() {
        binding.legalReload.setOnClickListener(this)
        binding.backImage.setOnClickListener(this)
    }

    private class ScrollChangeListener : ScrollWebView.OnScrollChangeListener {
        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {

        }
    }

    override fun onBackPressed() {
        // If two links have been followed inside the page, two back presses return to the first
        // page and the third closes the screen.
        if (binding.protocolWebview != null && binding.protocolWebview.canGoBack()) {
            binding.protocolWebview.goBack() //Returns to the previous Web page
        } else {
            super.onBackPressed()
        }
    }

    class BindingFactory(private val activity: ComponentActivity) {
        fun createBinding(): ActivityProtocolBinding {
            // Same reflective inflate as the about screen, but for this screen's binding class.
            val method = ActivityProtocolBinding::class.java.getMethod(
                "inflate",
                LayoutInflater::class.java
            )
            val root = method.invoke(null, activity.layoutInflater)
            return root as ActivityProtocolBinding
        }
    }

   override fun onDestroy() {
        super.onDestroy()
        // Called after super; the WebView must not be used again once it is destroyed.
        binding.protocolWebview.destroy()

    }
}
