/*
 * Runs the help screen with three tappable rows: call the service number, open the feedback
 * screen, or go back. afterInit attaches this activity as the single click listener for all three,
 * and onClick routes by view id. Feedback opens only when a network reports itself available;
 * otherwise a short toast shows the network error text.
 */
package com.eltavo.video.small.settings

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.qujie.video.small.R
import app.activity.BaseActivity
import app.binding.ActivityHelpBinding
import app.util.ListUtils

class HelpActivity : BaseActivity(), View.OnClickListener {

    private val binding: ActivityHelpBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityHelpBinding.inflate(layoutInflater)
    }

    override fun initialize(savedInstanceState: Bundle?) {
        setContentView(binding.root)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.service_layout -> {
                val intent = Intent()
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent.action = Intent.ACTION_DIAL
                // The number is whatever telText currently shows, prefixed to form a tel: URI.
                val data = Uri.parse("tel:" + binding.telText.text as String)
                intent.data = data
                startActivity(intent)
            }

            R.id.feedback_layout -> {
                val manager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = manager.activeNetworkInfo
                // A missing active network counts as unavailable.
                val networkInfoAvailable = networkInfo?.isAvailable ?: false
                val available = if (networkInfoAvailable) {
                    true
                } else {
                    // Falls back to querying the Wi-Fi network directly when the active network is
                    // missing or unavailable.
                    val activeNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    activeNetInfo != null && activeNetInfo.isAvailable
                }
                if (available) {
                    FeedbackAPI.openFeedbackActivity()
                    // Sets the back icon for the feedback screen right after asking it to open.
                    FeedbackAPI.setBackIcon(R.mipmap.back_icon)
                } else {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.network_error_tip),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            R.id.back_image -> {
                finish()
            }

            else -> Unit
        }
    }

    override fun configureWindow() {
        // Adds status-bar padding to the title bar.
        ListUtils.applyStatusBarPadding(binding.titleLayout)
    }

    override fun afterInit() {
         binding.feedbackLayout.setOnClickListener(this)
         binding.serviceLayout.setOnClickListener(this)
         binding.backImage.setOnClickListener(this)
    }
}
