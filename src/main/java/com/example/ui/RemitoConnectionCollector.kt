/*
 * When a true connectivity value arrives and auto-sync is enabled, schedules an immediate sync,
 * then uploads pending remitos if a destination is configured and announces how many were synced.
 */
package com.example.ui

import android.app.Application
import com.example.data.SyncWorkScheduler
import kotlinx.coroutines.flow.FlowCollector

internal class RemitoConnectionCollector(
    private val model: RemitoViewModel,
    private val application: Application
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value || !model.cloudSyncManager.autoSyncEnabled) return
        SyncWorkScheduler.scheduleImmediateSync(application)
        val service = model.cloudSyncManager.sheetsService
        // Sheets_api mode needs both a spreadsheet id and an API key; otherwise any non-blank
        // cloud URL counts as a destination.
        val tieneDestino =
            (service.syncMode == "sheets_api" &&
                service.spreadsheetId.isNotBlank() &&
                service.firebaseApiKey.isNotBlank()) ||
                model._cloudUrl.value.isNotBlank()
        if (!tieneDestino) return
        val result = model.repository.syncAllPending()
        if (result.first > 0) {
            model._userMessage.emit("Conexión recuperada: ${result.first} remitos sincronizados con la nube")
        }
    }
}
