/*
 * Declares the Room row for table rondas, holding strings, point counts, JSON text and
 * synchronization state.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only fecha, horaInicio, guardia, objetivo and estado lack defaults; an id of 0 lets Room
 * generate the key.
 */
@Entity(tableName = "rondas")
data class RondaEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fecha: String,
    val horaInicio: String,
    val horaFin: String = "",
    val guardia: String,
    val objetivo: String,
    val tipoRonda: String = "COMPLETA",
    val estado: String,
    val totalPuntos: Int = 0,
    val puntosVerificados: Int = 0,
    val detallePuntosJson: String = "",
    val gpsTrackJson: String = "",
    val distanciaMetros: Double = 0.0,
    val observaciones: String = "",
    // Synchronization fields:
    val isSynced: Boolean = false,
    val syncTimestamp: Long = 0L,
    val syncError: String = ""
)
