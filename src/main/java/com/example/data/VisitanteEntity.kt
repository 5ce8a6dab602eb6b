/*
 * Holds one visitor's record as an immutable value: entry date and time, identity, company, host,
 * reason, optional vehicle and pass, insurance flag, guard, status and notes, plus creation and
 * sync bookkeeping.
 */
package com.example.data

/**
 * Omitted arguments default to id 0, status "EN_PLANTA", unsynced with syncTimestamp 0, and
 * createdAt taken at construction; copy() keeps the existing createdAt unless one is passed.
 */
data class VisitanteEntity(
    val id: Long = 0,
    val fecha: String,
    val horaIngreso: String,
    val horaSalida: String = "",
    val nombreCompleto: String,
    val dni: String,                         // Documento
    val empresaOContratista: String,
    val personaAQuienVisita: String,
    val motivoVisita: String,
    val vehiculoPatente: String = "",        // Opcional
    val tarjetaPaseNumero: String = "",
    val artSeguroVigente: Boolean = true,
    val guardiaResponsable: String = "",
    val estado: String = "EN_PLANTA",
    val observaciones: String = "",
    val createdAt: Long = System.currentTimeMillis(), // Fecha y hora exacta de registro
    val isSynced: Boolean = false,
    val syncTimestamp: Long = 0L
)
