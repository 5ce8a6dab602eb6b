/*
 * Holds a checkpoint's name, sector and coordinates. Its var fields record the visit, and -1
 * seconds means unset.
 */
package com.example.ui.components

data class CheckpointStatus(
    val nombre: String,
    val sector: String,
    val latitud: Double,
    val longitud: Double,
    var visitado: Boolean = false,
    var horaVisita: String = "",
    var segundosDesdeAnterior: Int = -1
)
