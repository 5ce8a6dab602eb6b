/*
 * Puts personal movements and remitos under one sealed type so a single recent list can show both.
 * Each subclass maps its source entity into the same shared fields: timestamp, date, time, title,
 * subtitle, detail and responsible.
 */
package com.example.ui.components

import com.example.data.PersonalMovementEntity
import com.example.data.RemitoEntity

sealed class UnifiedRecentMovement(
    val timestamp: Long,
    val fecha: String,
    val hora: String,
    val titulo: String,
    val subtitulo: String,
    val detalle: String,
    val responsable: String
) {
    class Personal(val movement: PersonalMovementEntity) : UnifiedRecentMovement(
        timestamp = movement.createdAt,
        fecha = movement.fecha,
        hora = movement.hora,
        titulo = movement.nombreCompleto,
        subtitulo = if (movement.documentoLegajo.isNotBlank()) "Doc/Leg: ${movement.documentoLegajo}" else movement.empresaSector,
        detalle = buildString {
            /**
             * The detail always starts with the sector, then adds the plate and the quoted remarks
             * only when they are not blank.
             */
            append(movement.empresaSector)
            if (movement.vehiculoPatente.isNotBlank()) append(" • Patente: ${movement.vehiculoPatente}")
            if (movement.observaciones.isNotBlank()) append(" • \"${movement.observaciones}\"")
        },
        responsable = movement.guardiaResponsable
    )

    /**
     * Date and time both come from the one fecha string. The date is its first 10 characters. The
     * time is up to 5 characters starting at index 11, used only when the string is longer than
     * 11. A 19-character value gives indexes 0–9 and 11–15.
     */
    class Remito(val remito: RemitoEntity) : UnifiedRecentMovement(
        timestamp = remito.createdAt,
        fecha = remito.fecha.take(10),
        hora = remito.fecha.let { if (it.length > 11) it.substring(11).take(5) else "" },
        titulo = "Remito ${remito.numeroRemito} - ${remito.nombre} ${remito.apellido}",
        subtitulo = "Patente: ${remito.patente}",
        detalle = remito.motivoSalida,
        responsable = "Control de Cargas"
    )
}
