/*
 * Opens the private "setting" preferences through the application context, and writes longs into
 * an editor that the caller commits or applies.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own settings, such as "clean_cache_time".
 */
object SpHelper {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("setting", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(editor: SharedPreferences.Editor, key: String, value: Long) {
        editor.putLong(key, value)
    }
}
