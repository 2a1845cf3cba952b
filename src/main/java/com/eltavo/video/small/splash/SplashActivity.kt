/*
 * Checks at launch whether the user still has to accept the privacy policy and user agreement. A
 * flag in private preferences records acceptance. Without the flag, the activity builds a protocol
 * dialog with two tappable policy links, restyles it and waits for the user. Agreeing stores the
 * flag, starts the application's SDKs and schedules navigation; declining closes the dialog and
 * the activity. When the flag is already set, navigation is scheduled straight away, 2000 ms
 * later, with 0 instead of the 1 used after agreement.
 */
package com.eltavo.video.small.splash

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qujie.video.small.R
import com.eltavo.video.small.VideoApplication
import app.activity.BaseActivity
import app.binding.ActivitySplashBinding
import app.dialog.ProtocolDialog
import app.dialog.ProtocolDialogConfig
import app.dialog.ProtocolListener
import app.splash.NavigateRunnable
import app.splash.PolicyLinkSpan

class SplashActivity : BaseActivity() {

    private val binding: ActivitySplashBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivitySplashBinding.inflate(layoutInflater)
    }

    /**
     * Assigned only in the first-launch branch of afterInit; the listener below reaches it from
     * dialog callbacks, which come after show().
     */
    private lateinit var xyMainDialog: ProtocolDialog
    private val protocolListener: ProtocolListener = object : ProtocolListener {
        override fun onAgree() {
            // Uses the same file and key that afterInit reads, so later launches skip the dialog.
            val sharedPreferences = getSharedPreferences("EltaVoVideoSmall", MODE_PRIVATE)
            sharedPreferences.edit().apply {
                putBoolean("FIRST_PROTOCOL_OK", true)
                // commit writes synchronously, so the flag is stored before initSdks runs
                // and before navigation.
                commit()
            }
            (application as VideoApplication).initSdks()
            // Dismisses the dialog before the delayed navigation fires.
            xyMainDialog.cancel()
            // Posted on a view, so it runs on the main thread after 2000 ms; the argument is 1
            // here and 0 on repeat launches.
            binding.splashLayout.postDelayed(NavigateRunnable(this@SplashActivity, 1), 2000)
        }

        override fun cancel() {
            xyMainDialog.cancel()
            // Skips finish() when the activity is already finishing.
            if (!isFinishing) {
                finish()
            }
        }
    }

    override fun afterInit() {
        val sharedPreferences = getSharedPreferences("EltaVoVideoSmall", MODE_PRIVATE)
        // A missing key defaults to false, so a fresh install shows the dialog.
        if (!sharedPreferences.getBoolean("FIRST_PROTOCOL_OK", false)) {
            val builder = ProtocolDialogConfig.Builder()
            builder.icon = resources.getDrawable(R.mipmap.app_icon)
            builder.greetText = resources.getString(R.string.protocol_greet_text)
            // Title and app name both use the same app_name string.
            builder.title = resources.getString(com.kwad.sdk.R.string.app_name)
            builder.appName = resources.getString(com.kwad.sdk.R.string.app_name)
            builder.listener = protocolListener

            // Assembles the protocol text from five string resources; only parts 2 and 4 become
            // links.
            val ssb = SpannableStringBuilder()
            ssb.append(resources.getString(R.string.protocol_text_1))

            val privacyText = resources.getString(R.string.protocol_text_2)
            val privacySpan = PolicyLinkSpan(
                this@SplashActivity,
                "https://policy.example/protocols/video/privacy.html",
                privacyText
            )
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the link from growing when text3 is appended right
            // after it, so only privacyText is clickable.
            ssb.append(privacyText, privacySpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val text3 = resources.getString(R.string.protocol_text_3)
            ssb.append(text3)

            val agreementText = resources.getString(R.string.protocol_text_4)
            val agreementSpan = PolicyLinkSpan(
                this@SplashActivity,
                "https://policy.example/protocols/video/user_agreement.html",
                agreementText
            )
            ssb.append(agreementText, agreementSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val text5 = resources.getString(R.string.protocol_text_5)
            ssb.append(text5)

            // Freezes the assembled text with its spans, then copies it into a fresh editable
            // builder that becomes the dialog text.
            val spanned = SpannedString(ssb)
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(spanned)
            builder.protocolText = spannableStringBuilder

            // The config is built from the filled builder, so every builder field must be set
            // before this line.
            val config = ProtocolDialogConfig(builder, null)
            xyMainDialog = ProtocolDialog(this, config)
            // The restyling below works on the dialog's inflated content view; each lookup
            // requires that id to exist in that layout.
            val contentView =  xyMainDialog.holder.bindView
            contentView.findViewById<TextView>(R.id.agree_text).background = contentView.resources.getDrawable(R.drawable.xy_botton_color)
            contentView.findViewById<ConstraintLayout>(R.id.background_container).background = contentView.resources.getDrawable(R.drawable.ic_xy_background)
            // Sets up dark styling: a black root here and white text for the content and the text
            // lines below.
            contentView.findViewById<LinearLayout>(com.kwad.sdk.R.id.root).setBackgroundColor(Color.BLACK)
            contentView.findViewById<ImageView>(R.id.ic_icon_bottom).setImageDrawable(contentView.resources.getDrawable(R.drawable.ic_xy_bottom_icon))
            contentView.findViewById<TextView>(R.id.cancel_text).setBackgroundColor(contentView.resources.getColor(R.color.xy_btn_cacel_bg_color))
            contentView.findViewById<TextView>(com.kwad.sdk.R.id.content).setTextColor(Color.WHITE)
            contentView.findViewById<TextView>(R.id.text1).setTextColor(Color.WHITE)
            contentView.findViewById<TextView>(com.kwad.sdk.R.id.text2).setTextColor(Color.WHITE)
            // Shown only after all the restyling, so the dialog first appears in its final look.
            xyMainDialog.show()
        } else {
            // On a repeat launch there is no dialog: the same 2000 ms delay runs with argument 0.
            binding.splashLayout.postDelayed(NavigateRunnable(this@SplashActivity, 0), 2000)
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {
        setContentView(binding.root)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
