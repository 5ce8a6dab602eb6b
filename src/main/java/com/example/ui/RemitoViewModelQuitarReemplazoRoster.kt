package com.example.ui

import com.example.data.RosterTurnoEntity

/**
 * Borra el reemplazo de una guardia en el roster.
 * Persiste en la base local y sincroniza la fila actualizada con la nube.
 */
internal suspend fun RemitoViewModel.quitarReemplazoRoster(roster: RosterTurnoEntity) {
    // copy keeps every other field; only the replacement data is cleared and the state returns to
    // PENDIENTE.
    val limpio = roster.copy(
        motivoReemplazo = "",
        guardiaReemplazo = "",
        estado = "PENDIENTE"
    )
    rosterTurnoDao.update(limpio)
    // Runs after the local update, so if this call throws, the local change stays.
    cloudSyncManager.syncRosterTurno(limpio)
}
