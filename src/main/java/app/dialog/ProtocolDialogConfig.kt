/*
 * Copies a Builder's values into read-only fields for ProtocolDialog, so reassigning a builder
 * field after construction does not change the config.
 */
package app.dialog

import android.graphics.drawable.Drawable

/**
 * What the consent dialog shows, taken from builder; theme 0 keeps the default dialog theme.
 */
class ProtocolDialogConfig(builder: Builder, theme: Int?) {
    val icon: Drawable? = builder.icon
    val greetText: String = builder.greetText
    val title: String = builder.title
    val listener: ProtocolListener? = builder.listener
    val protocolText: CharSequence = builder.protocolText
    val theme: Int = theme ?: 0

    /**
     * Every field defaults to an empty string or null, so an unset one shows blank text or no
     * icon.
     */
    class Builder {
        var icon: Drawable? = null
        var greetText: String = ""
        var title: String = ""
        var appName: String = ""
        var listener: ProtocolListener? = null
        var protocolText: CharSequence = ""
    }
}
