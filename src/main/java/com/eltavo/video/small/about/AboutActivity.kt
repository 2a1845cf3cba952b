/*
 * Shows an about screen whose rows each open ProtocolActivity with a page address and a title,
 * while the back button closes the screen. The view binding is inflated lazily on first access
 * through BindingFactory. initialize attaches its root, and afterInit registers this activity as
 * the one click listener for every row. onClick maps the clicked view id to the two extras passed
 * on to the page screen.
 */
package com.eltavo.video.small.about

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import app.activity.BaseActivity
import app.binding.ActivityAboutBinding
import com.qujie.video.small.R
import app.util.ListUtils

class AboutActivity : BaseActivity(), View.OnClickListener {
    /**
     * LazyThreadSafetyMode.NONE skips locking; every read shown here happens in lifecycle or click
     * callbacks on the main thread.
     */
    val binding by lazy(LazyThreadSafetyMode.NONE) {
        BindingFactory(this).createBinding()
    }

    override fun initialize(bundle: Bundle?) {
        setContentView(binding.root)
    }

    override fun afterInit() {
        // All eight views share this listener, so any view added here needs its own branch in
        // onClick, or the else branch throws.
        binding.backImage.setOnClickListener(this)
        binding.userLayout.setOnClickListener(this)
        binding.privacyLayout.setOnClickListener(this)
        binding.privacyLayout1.setOnClickListener(this)
        binding.qualificationsLayout.setOnClickListener(this)
        binding.sdkLayout.setOnClickListener(this)
        binding.permisionLayout.setOnClickListener(this)
        binding.personalLayout.setOnClickListener(this)
    }

    override fun configureWindow() {
        ListUtils.applyStatusBarPadding(binding.titleLayout)
    }

    override fun onClick(view: View) {
        // Every branch except back sets all three values, and back returns early, so the launch at
        // the end is reached only with an intent assigned.
        var url = ""
        var titleText = ""
        var intent: Intent? = null
        when (view.id) {
            R.id.back_image -> {
                finish()
                return
            }

            R.id.user_layout -> {
                url = "https://policy.example/protocols/sampleVideo/user_agreement.html"
                titleText = resources.getString(R.string.xy_user_protocol_title_text)
                intent = Intent(this, ProtocolActivity::class.java)
            }

            // This row and privacy_layout share one title string but load different pages: a
            // concise privacy page here and the full one below.
            R.id.privacy_layout_1 -> {
                url  =
                "https://policy.example/protocols/sampleVideo/privacy_concise.html"
                titleText = resources.getString(R.string.about_privacy_text)
                intent = Intent(this, ProtocolActivity::class.java)
            }

            R.id.privacy_layout -> {
                url =
                    "https://policy.example/protocols/sampleVideo/privacy.html"
                titleText = resources.getString(R.string.about_privacy_text)
                intent = Intent(this, ProtocolActivity::class.java)
            }

            R.id.qualifications_layout -> {
                url =
                    "https://policy.example/protocols/demoVideo/qualification.html"
                titleText = resources.getString(R.string.about_qualifications_text)
                intent = Intent(this, ProtocolActivity::class.java)
            }

            R.id.sdk_layout -> {
                url =
                    "https://policy.example/protocols/sampleVideo/other_sdk_list.html"
                titleText = resources.getString(R.string.about_sdk_text)
                intent = Intent(this, ProtocolActivity::class.java)
            }

            R.id.personal_layout -> {
                url  =
                    "https://policy.example/protocols/sampleVideo/person_info_list.html"
                titleText = resources.getString(R.string.about_personal_text)
                intent = Intent(this, ProtocolActivity::class.java)
            }

            R.id.permision_layout -> {
                url  =
                    "https://policy.example/protocols/sampleVideo/app_privilege.html"
                titleText = resources.getString(R.string.about_permision_text)
                intent = Intent(this, ProtocolActivity::class.java)
            }

            else -> throw IllegalStateException("Type of property ${view.id} is not supported")
        }
        // ProtocolActivity reads these extras under the same keys "url" and "titleText", so
        // renaming a key here needs the same change there.
        startActivity(intent!!.putExtra("url", url).putExtra("titleText", titleText))
    }

    class BindingFactory(private val activity: ComponentActivity) {
        fun createBinding(): ActivityAboutBinding {
            // The generated binding has a public static inflate(LayoutInflater). It is found by
            // reflection and invoked with a null receiver because it is static. If the method is
            // missing, the first access to binding throws.
            val method = ActivityAboutBinding::class.java.getMethod(
                "inflate",
                LayoutInflater::class.java
            )
            val root = method.invoke(null, activity.layoutInflater)
            return root as ActivityAboutBinding
        }
    }
}
