/*
 * Room table row for one personnel movement: who it was, when, which company or sector, an
 * optional vehicle and notes, plus fields that track its sync state.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt is set when the object is built; isSynced starts false and syncTimestamp starts at 0.
 */
@Entity(tableName = "movimientos_personal")
data class PersonalMovementEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val fecha: String,
    val hora: String,
    val tipo: String,
    val nombreCompleto: String,
    val documentoLegajo: String,
    val empresaSector: String,
    val vehiculoPatente: String = "",
    val observaciones: String = "",
    val guardiaResponsable: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val esControlExterno: Boolean = false,
    val isSynced: Boolean = false,
    val syncTimestamp: Long = 0,
    val syncError: String = ""
)
