/*
 * Measures the cache once, in the initializer on the constructing thread, and exposes the
 * formatted result as LiveData. Nothing here updates it afterwards.
 */
package app.settings

import android.app.Application
import android.os.Environment
import android.text.format.Formatter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File

/**
 * The size of what Clear cache deletes: the internal cache and, when storage is mounted, the
 * external one.
 */
class SettingViewModel(application: Application) : AndroidViewModel(application) {
    val cacheSize: LiveData<String> = MutableLiveData(measure(application))

    private fun measure(context: Application): String {
        var bytes = sizeOf(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            bytes += sizeOf(context.externalCacheDir)
        }
        return Formatter.formatFileSize(context, bytes)
    }

    private fun sizeOf(file: File?): Long = when {
        file == null -> 0L
        // Recurses through subdirectories, and an unreadable directory, where listFiles returns
        // null, counts as 0. For example, a 1,000-byte file beside a folder holding a 500-byte
        // file sums to 1,500.
        file.isDirectory -> file.listFiles()?.sumOf { sizeOf(it) } ?: 0L
        else -> file.length()
    }
}
