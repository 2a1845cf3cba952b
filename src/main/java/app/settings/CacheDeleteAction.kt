package app.settings

import android.content.Context
import android.os.Environment
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Boolean>.cacheDelete(context: Context) {
    // Internal cache is always deleted first. Its result is emitted only when external storage
    // isn't mounted.
    var isCacheClear = deleteDir(context.cacheDir)
    // When external storage is mounted, its result replaces the internal one
    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        isCacheClear = deleteDir(context.externalCacheDir!!)
    }
    emit(isCacheClear)
}
