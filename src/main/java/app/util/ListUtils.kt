package app.util

import android.graphics.Typeface
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Helpers shared by the screens: the title bar's padding and title style, and channel clean-up.
 */
object ListUtils {
    /**
     * Moves the title bar's content below the status bar, which the screens draw behind.
     */
    @JvmStatic
    fun applyStatusBarPadding(titleLayout: ConstraintLayout) {
        val res = titleLayout.resources
        // Looks up the platform's status_bar_height dimen by name, and getIdentifier returns 0
        // when it is absent, which adds nothing. The height is added to the existing top padding,
        // so a 63 px bar over 12 px gives 75, and calling this twice pads twice.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (id > 0) res.getDimensionPixelSize(id) else 0
        titleLayout.setPadding(
            titleLayout.paddingLeft,
            titleLayout.paddingTop + statusBarHeight,
            titleLayout.paddingRight,
            titleLayout.paddingBottom
        )
    }

    @JvmStatic
    fun setTitleStyle(title: TextView) {
        // Passing the current typeface keeps its family while adding bold.
        title.setTypeface(title.typeface, Typeface.BOLD)
    }

    /**
     * Cancels a channel that a consumer stopped reading, passing on why it stopped.
     */
    @JvmStatic
    fun cancelConsumed(channel: ReceiveChannel<*>, cause: Throwable?) {
        channel.cancel(cause?.let {
            // A CancellationException cause is passed through as it is, and any other failure is
            // wrapped so that cancel always gets a CancellationException. A null cause cancels
            // without one.
            it as? CancellationException ?: CancellationException("Channel was consumed, consumer had failed", it)
        })
    }
}
