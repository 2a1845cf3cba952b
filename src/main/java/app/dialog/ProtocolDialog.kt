/*
 * Builds the consent dialog from a config. It inflates dialog_protocol once into a Holder, makes
 * that the content, sizes the window and fills each view from the config's fields. Both buttons
 * only forward to the config's listener. Neither click handler dismisses the dialog itself, and
 * with a null listener a tap does nothing.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.qujie.video.small.R

/**
 * The first-launch consent dialog: greeting, app name, the policy text with its links, and the
 * agree and cancel buttons, which call the config's listener. Back does not dismiss it.
 */
class ProtocolDialog(activity: Activity, config: ProtocolDialogConfig) : Dialog(activity, config.theme) {
    val holder = Holder(LayoutInflater.from(activity).inflate(R.layout.dialog_protocol, null))

    init {
        setContentView(holder.bindView)
        // The width is 85% of the screen, truncated: a 1080 px wide screen gives 918 px. The
        // height wraps the content, and the window is null-checked before sizing.
        window?.setLayout((activity.resources.displayMetrics.widthPixels * 0.85f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        holder.bindView.findViewById<ImageView>(R.id.dialog_icon).setImageDrawable(config.icon)
        holder.bindView.findViewById<TextView>(R.id.text1).text = config.greetText
        holder.bindView.findViewById<TextView>(com.kwad.sdk.R.id.text2).text = config.title
        val content = holder.bindView.findViewById<TextView>(com.kwad.sdk.R.id.content)
        content.text = config.protocolText
        // Without LinkMovementMethod, the clickable spans in protocolText would be drawn but would
        // not react to taps.
        content.movementMethod = LinkMovementMethod.getInstance()
        holder.bindView.findViewById<TextView>(R.id.agree_text).setOnClickListener { config.listener?.onAgree() }
        holder.bindView.findViewById<TextView>(R.id.cancel_text).setOnClickListener { config.listener?.cancel() }
    }

    class Holder(val bindView: View)
}
