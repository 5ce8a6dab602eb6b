/*
 * Defines the Room table inventory_items. Only codigo, nombre and categoria must be supplied, and
 * createdAt takes the clock time at the moment each instance is constructed without one.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "inventory_items")
data class InventoryItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val codigo: String, // Código de barras o QR
    val nombre: String,
    val categoria: String,
    val descripcion: String = "",
    val ubicacion: String = "Depósito Central",
    val stockActual: Int = 1,
    val unidadMedida: String = "Unidades",
    val numeroSerie: String = "",
    val estado: String = "DISPONIBLE",
    val createdAt: Long = System.currentTimeMillis()
)
