/*
 * Row of roster_turnos: an id of 0 lets SQLite assign one on insert, and defaults fill the
 * replacement fields, estado and fechaActualizacion.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "roster_turnos")
data class RosterTurnoEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fecha: String,
    val sector: String,
    val turno: String,
    val guardiaAsignado: String,
    val guardiaReemplazo: String = "",
    val motivoReemplazo: String = "",
    val estado: String = "APROBADO",
    val fechaActualizacion: Long = System.currentTimeMillis()
)
