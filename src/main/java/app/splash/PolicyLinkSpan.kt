/*
 * A clickable span over a policy link in the consent text. A tap opens ProtocolActivity with the
 * link's url and text passed as the "url" and "titleText" extras. The link keeps ClickableSpan's
 * colour but is drawn without an underline.
 */
package app.splash

import android.app.Activity
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.eltavo.video.small.about.ProtocolActivity

/**
 * A link in the consent text that opens its policy page, titled by the link's text.
 */
class PolicyLinkSpan(private val activity: Activity, private val url: String, private val text: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.startActivity(
            Intent(activity, ProtocolActivity::class.java).putExtra("url", url).putExtra("titleText", text)
        )
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // This has to come after super, which turns the underline on.
        ds.isUnderlineText = false
    }
}
