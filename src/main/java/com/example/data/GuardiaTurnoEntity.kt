/*
 * Defines the Room table guardias_turno, one row per guard shift entry. A new row defaults to
 * active, not synced, with verificacionFacialOk false and scoreRostro zero.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is autoGenerate, so Room assigns a new key when a row is inserted with id 0.
 */
@Entity(tableName = "guardias_turno")
data class GuardiaTurnoEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fecha: String,
    val turno: String,
    val objetivo: String,
    val nombre: String,
    val legajo: String,
    val horaEntrada: String,
    val horaSalida: String = "",
    val activo: Boolean = true,
    val fotoRostroPath: String = "",
    val verificacionFacialOk: Boolean = false,
    val scoreRostro: Float = 0f,
    val observaciones: String = "",
    val motivoCambio: String = "",
    val isSynced: Boolean = false,
    val syncTimestamp: Long = 0L
)
