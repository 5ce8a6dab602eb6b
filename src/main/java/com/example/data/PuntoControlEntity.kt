/*
 * Room row for a named control point with its sector, coordinates and a priority flag.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room assign it; esPrioritario orders getAllPuntos.
 */
@Entity(tableName = "puntos_control")
data class PuntoControlEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nombre: String,
    val sector: String,
    val latitud: Double,
    val longitud: Double,
    val esPrioritario: Boolean = false
)
