package app.settings

import java.io.File

/**
 * Deletes dir and everything in it; true when all of it is gone.
 */
internal fun deleteDir(dir: File): Boolean = dir.deleteRecursively()
