package com.example.ui.components

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Replaces the photo at [path] with [bitmap] as JPEG at quality 92. It is written beside the photo
 * first and then moved over it, so a failed write leaves the original whole; false when it failed.
 */
internal fun reemplazarConJpeg(path: String, bitmap: Bitmap): Boolean {
    val tmp = File("$path.tmp")
    return try {
        FileOutputStream(tmp).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) } && tmp.renameTo(File(path))
    } finally {
        tmp.delete()
    }
}
