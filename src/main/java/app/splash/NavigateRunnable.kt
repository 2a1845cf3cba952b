/*
 * Leaves the splash screen. It starts MainActivity, then finishes the splash so Back does not
 * return to it. It does nothing once the splash is already finishing, so a second run cannot open
 * two main screens.
 */
package app.splash

import android.app.Activity
import android.content.Intent
import com.eltavo.video.small.main.MainActivity

/**
 * Opens the main screen and closes the splash. from is 1 right after consent, 0 for a returning
 * user.
 */
class NavigateRunnable(private val activity: Activity, val from: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
