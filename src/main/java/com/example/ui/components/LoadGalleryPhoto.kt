/*
 * Copies one gallery image into app storage off the main thread, merges its path into the form's
 * photo list through the caller's update function, then shows a confirmation toast.
 */
package com.example.ui.components

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.example.data.MAX_FOTOS_REMITO
import com.example.ui.RemitoFormState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadGalleryPhoto(
    onUpdateForm: ((RemitoFormState) -> RemitoFormState) -> Unit,
    context: Context,
    uri: Uri,
    guardiaResponsable: String
) {
    // Copying and compressing touch files, so they run on the IO dispatcher and the function
    // resumes once the path is ready.
    val finalPath = withContext(Dispatchers.IO) {
        localPhotoPath(context, uri, guardiaResponsable)
    }
    // Blank paths are filtered out and duplicates collapsed before the cap, and take keeps the
    // earliest entries: with a cap of 5 and five existing photos, the new path is dropped.
    onUpdateForm { current ->
        val combinadas = (current.allPhotos + finalPath)
            .filter { it.isNotBlank() }
            .distinct()
            .take(MAX_FOTOS_REMITO)
        current.copy(
            fotoPath = if (current.fotoPath.isBlank()) finalPath else current.fotoPath,
            fotosPaths = combinadas
        )
    }

    Toast.makeText(context, "✓ Foto cargada desde galería", Toast.LENGTH_SHORT).show()
}
