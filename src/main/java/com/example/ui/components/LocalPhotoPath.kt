package com.example.ui.components

import android.content.Context
import android.net.Uri
import com.example.util.CameraHelper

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
