package com.evvarel.utilslibrary.utils

import java.io.File

object FileUtils {
    /**
     * Copies source to target, replacing target; false when the copy fails.
     */
    @JvmStatic
    fun copyFile(source: File, target: File): Boolean {
        return try {
            source.copyTo(target, overwrite = true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
