package com.example.util

/**
 * An emergency contact. tipo says what valor holds, e.g. "TELEFONO" (the safety alert goes to the first
 * of these by WhatsApp).
 */
data class Contacto(
    val id: String,
    val tipo: String,
    val etiqueta: String,
    val valor: String
)
