/*
 * Holds an immutable snapshot of a remito form: field values, validation errors, sync data and
 * photo paths. Whether a photo can be captured is decided by RemitoValidator, and allPhotos merges
 * the main photo path with the photo list into one ordered list without duplicates.
 */
package com.example.ui

import com.example.util.RemitoFieldErrors
import com.example.util.RemitoValidator

data class RemitoFormState(
    val id: Long = 0L,
    val fecha: String = "",
    val nombre: String = "",
    val apellido: String = "",
    val patente: String = "",
    val numeroRemito: String = "",
    val motivoSalida: String = "Entrega de mercadería",
    val fotoPath: String = "",
    val fotosPaths: List<String> = emptyList(),
    val isEditing: Boolean = false,
    val isSynced: Boolean = false,
    val syncTimestamp: Long = 0L,
    val createdAt: Long = 0L,
    val errorMessage: String? = null,
    val fieldErrors: RemitoFieldErrors = RemitoFieldErrors(),
    val validationTriggered: Boolean = false,
    val codigoBarras: String = "",
    val itemInventario: String = ""
) {
    /**
     * Recomputed on every read by passing the whole current state to RemitoValidator.
     */
    val canCapturePhoto: Boolean
        get() = RemitoValidator.canCapturePhoto(this)

    // Distinct non-blank photos, with the main photo first when not already listed
    val allPhotos: List<String>
        get() {
            val result = mutableListOf<String>()
            fotosPaths.filter { it.isNotBlank() }.forEach {
                if (!result.contains(it)) result.add(it)
            }
            // If fotoPath is already in the list it keeps its list position: fotoPath a with
            // fotosPaths [b, a, ""] yields [b, a].
            if (fotoPath.isNotBlank() && !result.contains(fotoPath)) {
                result.add(0, fotoPath)
            }
            return result
        }
}
