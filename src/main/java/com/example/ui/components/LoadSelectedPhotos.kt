/*
 * Copies several picked images into app storage on the IO dispatcher, then clears the caller's
 * processing flag. When at least one copy succeeds, it merges the new paths into the form and
 * reports the count. copyPhotoPaths does the copying one image at a time and leaves out any image
 * that fails.
 */
package com.example.ui.components

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.MAX_FOTOS_REMITO
import com.example.ui.RemitoFormState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSelectedPhotos(
    onUpdateForm: ((RemitoFormState) -> RemitoFormState) -> Unit,
    context: Context,
    elegidas: List<Uri>,
    guardiaResponsable: String,
    procesandoFotos: MutableState<Boolean>
) {
    val nuevas = withContext(Dispatchers.IO) {
        copyPhotoPaths(elegidas, context, guardiaResponsable)
    }
    // Cleared once copying finishes, before the form update, and also when nothing could be
    // copied.
    procesandoFotos.value = false

    // Guards nuevas.first() below; when no image was copied, the form and toast are left
    // untouched.
    if (nuevas.isNotEmpty()) {
        onUpdateForm { current ->
            val combinadas = (current.allPhotos + nuevas)
                .filter { it.isNotBlank() }
                .distinct()
                .take(MAX_FOTOS_REMITO)
            current.copy(
                fotoPath = if (current.fotoPath.isBlank()) nuevas.first() else current.fotoPath,
                fotosPaths = combinadas
            )
        }

        // The count is of copied files, so it can exceed how many survived the distinct and cap
        // steps of the merge.
        Toast.makeText(context, "✓ ${nuevas.size} foto(s) cargada(s) con éxito", Toast.LENGTH_SHORT).show()
    }
}

// Copies each picked image in turn; one that can't be copied is left out.
internal fun copyPhotoPaths(elegidas: List<Uri>, context: Context, guardiaResponsable: String): List<String> =
    elegidas.mapNotNull { uri ->
        runCatching { localPhotoPath(context, uri, guardiaResponsable) }.getOrNull()?.takeIf { it.isNotBlank() }
    }
