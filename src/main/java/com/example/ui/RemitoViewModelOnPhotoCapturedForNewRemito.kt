/*
 * Emits a confirmation with the photo count, using the plural "fotos" only when the count exceeds
 * one.
 */
package com.example.ui

internal suspend fun RemitoViewModel.onPhotoCapturedForNewRemito(updatedPhotos: List<String>) {
    val count = updatedPhotos.size
    _userMessage.emit(
        "✓ Foto vinculada correctamente ($count foto${if (count > 1) "s" else ""}). Complete los datos para guardar."
    )
}
