package com.example.ui.components

import android.content.Context
import android.net.Uri
import com.example.util.CameraHelper
import java.io.File

// Falls back to a plain copy when compression fails.
internal fun localPhotoPath(context: Context, uri: Uri, guardiaResponsable: String): String {
    // Only a null result triggers the fallback. An exception from copyAndCompressUri reaches the
    // caller.
    return CameraHelper.copyAndCompressUri(
        context,
        uri,
        guardiaResponsable,
        "GALERÍA / PRODUCTO / REMITO"
    ) ?: copyUriToInternalStorage(context, uri)
}

// Copies the image's bytes unchanged into the photo folder; "" when it can't be read.
internal fun copyUriToInternalStorage(context: Context, uri: Uri): String {
    var file: File? = null
    return try {
        file = File.createTempFile("FOTO_", ".jpg", CameraHelper.photoDir(context))
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    } catch (e: Exception) {
        file?.delete()
        ""
    }
}
