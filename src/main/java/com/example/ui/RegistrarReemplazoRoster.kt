/*
 * Marks a roster shift as having a pending replacement, saves the updated copy locally, tells the
 * user, then sends that same copy to cloud sync.
 */
package com.example.ui

import com.example.data.RosterTurnoEntity

suspend fun registrarReemplazoRoster(
    roster: RosterTurnoEntity,
    guardiaReemplazo: String,
    motivo: String,
    model: RemitoViewModel
) {
    // fechaActualizacion takes the current epoch milliseconds at registration time.
    val actualizado = roster.copy(
        guardiaReemplazo = guardiaReemplazo,
        motivoReemplazo = motivo,
        estado = "PENDIENTE",
        fechaActualizacion = System.currentTimeMillis()
    )
    model.rosterTurnoDao.update(actualizado)
    model._userMessage.emit("✓ Reemplazo registrado (pendiente de aprobación): ${roster.guardiaAsignado} → $guardiaReemplazo ($motivo)")
    // Runs last, so if the local update throws, neither message nor sync happens.
    model.cloudSyncManager.syncRosterTurno(actualizado)
}
