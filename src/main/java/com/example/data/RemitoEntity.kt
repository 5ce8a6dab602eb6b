package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

const val MAX_FOTOS_REMITO = 10

/**
 * Entidad para remitos de salida.
 * Includes a sync state field (syncError) for tracking failures.
 */
@Entity(tableName = "remitos")
data class RemitoEntity(
    /** Local DB primary key — auto-generated. */
    @PrimaryKey(autoGenerate = true) val id: Long = 0,

    val fecha: String,

    val nombre: String,
    val apellido: String,
    val patente: String,
    val numeroRemito: String,
    val motivoSalida: String,

    /**
     * Local file path of the first/primary photo.
     * Use getPhotoList() to obtain all photos.
     */
    val fotoPath: String,

    /** true once the record has been successfully uploaded. */
    val isSynced: Boolean = false,

    /** Timestamp of when this record was synced. 0 if not yet synced. */
    val syncTimestamp: Long = 0,

    /** Timestamp in milliseconds of when this record was created. */
    val createdAt: Long = System.currentTimeMillis(),

    val codigoBarras: String = "",
    val itemInventario: String = "",
    val syncError: String = "",

    /**
     * All photo file paths for this remito, separated by "|||".
     */
    val fotosPaths: String = ""
) {
    /** Returns all photo paths without duplicates, with the primary photo first. */
    fun getPhotoList(): List<String> {
        // Example: fotosPaths "a.jpg ||| b.jpg|||a.jpg" with fotoPath "c.jpg" gives [c.jpg, a.jpg,
        // b.jpg]. A blank fotosPaths yields only fotoPath, or an empty list.
        val list = mutableListOf<String>()
        if (fotosPaths.isNotBlank()) {
            fotosPaths.split("|||")
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .forEach {
                    // Entries are trimmed before comparing, so a duplicate is dropped and the
                    // first occurrence keeps its place.
                    if (!list.contains(it)) list.add(it)
                }
        }
        // If fotoPath exists and isn't already in list, add it at the beginning
        if (fotoPath.isNotBlank() && !list.contains(fotoPath)) {
            list.add(0, fotoPath)
        }
        // A fotoPath already present keeps its position, so it comes first only if fotosPaths
        // listed it first. fotoPath itself is compared untrimmed.
        return list
    }
}
