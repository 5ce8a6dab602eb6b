package com.example.util

/**
 * Error text per remito form field; null means the field is valid.
 */
data class RemitoFieldErrors(
    val nombre: String? = null,
    val apellido: String? = null,
    val patente: String? = null,
    val numeroRemito: String? = null,
    val fotos: String? = null
) {
    val hasErrors: Boolean
        get() = listOf(nombre, apellido, patente, numeroRemito, fotos).any { it != null }
}
