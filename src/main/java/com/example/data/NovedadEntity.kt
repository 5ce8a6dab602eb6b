package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entidad de la base de datos local para las PREVENTIVAS / NOVEDADES del Parking.
 *
 * También almacena las RONDAS DE GUARDIA (tipo = "RONDA_GUARDIA").
 *
 * Las rutas de las fotos se almacenan separadas por "||" en fotosPathsJson.
 */
@Entity(tableName = "novedades")
data class NovedadEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    // Campos clave para filtrar por fecha
    val fecha: String,       // formato: "dd/MM/yyyy"
    val hora: String,        // formato: "HH:mm"

    // Tipo: "NOVEDAD" para preventivas nuevas, "RONDA_GUARDIA" para rondas simplificadas
    val tipo: String,        // valor: "NOVEDAD" | "RONDA_GUARDIA"
    val titulo: String,      // título breve
    val detalle: String,     // descripción / lista de zonas OK en rondas

    // Guardia responsable
    val guardiaResponsable: String = "",

    // Prioridad: "NORMAL", "IMPORTANTE", "URGENTE" — solo para tipo NOVEDAD
    val prioridad: String = "NORMAL",

    // Paths de las fotos evidenciadas (lista de rutas locales o URLs)
    val fotosPathsJson: String = "",

    // Path del video (solo para tipo NOVEDAD)
    val videoPath: String = "",

    // Timestamp de cuando se guardó localmente (millis UNIX)
    val createdAt: Long = System.currentTimeMillis(),

    // ── Campos de sincronización ──────────────

    // true = ya fue subido exitosamente a la nube
    val isSynced: Boolean = false,

    // Timestamp de la última sincronización exitosa
    val syncTimestamp: Long = 0L,

    // Mensaje de error del último intento de sync
    val syncError: String = ""
) {
    /**
     * Helper para separar las rutas de fotos en una lista de strings.
     */
    fun getFotosList(): List<String> {
        // A blank string returns an empty list at once. Without this check, split would return one
        // blank piece, and the filter below would still drop it.
        if (fotosPathsJson.isBlank()) return emptyList()
        // Pieces are trimmed and blank ones dropped, so "a.jpg || b.jpg||" gives ["a.jpg",
        // "b.jpg"]. A path that itself contains "||" would be cut in two.
        return fotosPathsJson
            .split("||")
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }
}
