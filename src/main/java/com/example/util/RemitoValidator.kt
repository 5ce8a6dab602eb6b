package com.example.util

import com.example.data.MAX_FOTOS_REMITO
import com.example.ui.RemitoFormState

data class RemitoValidationResult(
    val fieldErrors: RemitoFieldErrors,
    /** Labels of the required fields left blank, in form order. */
    val missingFields: List<String>,
    val summaryMessage: String
) {
    val isValid: Boolean
        get() = !fieldErrors.hasErrors
}

/**
 * Rules of the remito form. Fecha and motivo de salida get defaults when saved, so they are not
 * required; the driver, the vehicle, the remito number and at least one photo are.
 */
object RemitoValidator {

    fun validate(state: RemitoFormState): RemitoValidationResult {
        val missing = mutableListOf<String>()
        fun required(value: String, label: String): String? =
            if (value.isBlank()) { missing.add(label); "$label es obligatorio" } else null

        val nombre = required(state.nombre, "Nombre")
        val apellido = required(state.apellido, "Apellido")
        val patente = required(state.patente, "Patente")
        val numeroRemito = required(state.numeroRemito, "Número de Remito")
        val photoCount = state.allPhotos.size
        val fotos = when {
            photoCount == 0 -> { missing.add("Foto"); "Agregue al menos una foto del remito" }
            photoCount > MAX_FOTOS_REMITO -> "Cada remito admite hasta $MAX_FOTOS_REMITO fotos"
            else -> null
        }
        val errors = RemitoFieldErrors(nombre, apellido, patente, numeroRemito, fotos)
        val summary = when {
            missing.isNotEmpty() -> "Complete los campos obligatorios: ${missing.joinToString(", ")}"
            fotos != null -> fotos
            else -> ""
        }
        return RemitoValidationResult(errors, missing, summary)
    }

    /** The camera opens once the required data is filled in and the photo limit is not reached. */
    fun canCapturePhoto(state: RemitoFormState): Boolean {
        val errors = validate(state).fieldErrors
        return errors.copy(fotos = null).hasErrors.not() && state.allPhotos.size < MAX_FOTOS_REMITO
    }
}
