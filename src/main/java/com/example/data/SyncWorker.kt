/*
 * Sends locally pending remitos, personal movements and novedades to the cloud in the background,
 * one record at a time. It runs as a WorkManager coroutine worker on the IO dispatcher. Each
 * record goes through CloudSyncManager, and the result is written back through its DAO as either a
 * sync timestamp or an error message. The worker then reports per-type counts and a
 * remaining-pending total as output Data, and asks WorkManager to retry when failures leave work
 * behind.
 */
package com.example.data

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SyncWorker: Worker encargado de sincronizar en segundo plano los remitos, movimientos de personal y novedades pendientes.
 */
class SyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Keys for the output Data built at the end of doWork, so observers of the work result can
     * read the counts under these names.
     */
    companion object {
        const val TAG = "SyncWorker"
        const val WORK_NAME = "AutomatedCloudSyncWork"
        const val KEY_REMITOS_SYNCED = "remitos_synced"
        const val KEY_MOVEMENTS_SYNCED = "movements_synced"
        const val KEY_NOVEDADES_SYNCED = "novedades_synced"
        const val KEY_TOTAL_PENDING_REMAINING = "total_pending"
    }

    /**
     * Errors on a single record are caught inside its loop, so one bad record never stops the
     * rest. Only failures outside those inner catches reach the outer catch, such as opening the
     * database or querying the pending lists.
     */
    override suspend fun doWork(): androidx.work.ListenableWorker.Result = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Iniciando SyncWorker para sincronizar registros locales pendientes...")
            
            val db = AppDatabase.getDatabase(applicationContext)
            val manager = CloudSyncManager(applicationContext)
            val remitoDao = db.remitoDao()
            val movementDao = db.personalMovementDao()
            val novedadDao = db.novedadDao()

            var remitosSynced = 0
            var movementsSynced = 0
            var novedadesSynced = 0
            var hasErrorsToRetry = false

            // 1. Sincronizar Remitos Pendientes
            val pendingRemitos = remitoDao.getPendingSyncRemitos()
            Log.d(TAG, "Remitos pendientes encontrados: ${pendingRemitos.size}")
            // The three passes run in a fixed sequence: remitos, then movements, then novedades.
            // The movements and novedades passes share this same pattern.
            for (remito in pendingRemitos) {
                try {
                    val success = manager.syncRemito(remito)
                    if (success) {
                        remitoDao.markAsSynced(remito.id, System.currentTimeMillis())
                        remitosSynced++
                    } else {
                        // A false return counts as a failure even with no exception, so the record
                        // gets a fixed message and the run is flagged for retry.
                        remitoDao.markSyncError(remito.id, "Sin respuesta del servidor cloud")
                        hasErrorsToRetry = true
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Error sincronizando remito ${remito.id}: ${e.message}")
                    // The exception text falls back to a generic message when localizedMessage is
                    // null, so the error column always receives a non-null string.
                    remitoDao.markSyncError(remito.id, e.localizedMessage ?: "Error de sincronización")
                    hasErrorsToRetry = true
                }
            }

            // 2. Sincronizar Movimientos de Personal Pendientes
            val pendingMovements = movementDao.getPendingSyncMovements()
            Log.d(TAG, "Movimientos de personal pendientes: ${pendingMovements.size}")
            for (movement in pendingMovements) {
                try {
                    val success = manager.syncPersonalMovement(movement)
                    if (success) {
                        movementDao.markAsSynced(movement.id, System.currentTimeMillis())
                        movementsSynced++
                    } else {
                        movementDao.markSyncError(movement.id, "Sin respuesta del servidor cloud")
                        hasErrorsToRetry = true
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Error sincronizando movimiento ${movement.id}: ${e.message}")
                    movementDao.markSyncError(movement.id, e.localizedMessage ?: "Error de sincronización")
                    hasErrorsToRetry = true
                }
            }

            // 3. Sincronizar Novedades Pendientes
            val pendingNovedades = novedadDao.getPendingSyncNovedades()
            Log.d(TAG, "Novedades pendientes: ${pendingNovedades.size}")
            for (novedad in pendingNovedades) {
                try {
                    val success = manager.syncNovedad(novedad)
                    if (success) {
                        novedadDao.markAsSynced(novedad.id, System.currentTimeMillis())
                        novedadesSynced++
                    } else {
                        novedadDao.markSyncError(novedad.id, "Sin respuesta del servidor cloud")
                        hasErrorsToRetry = true
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Error sincronizando novedad ${novedad.id}: ${e.message}")
                    novedadDao.markSyncError(novedad.id, e.localizedMessage ?: "Error de sincronización")
                    hasErrorsToRetry = true
                }
            }

            // Counts are re-queried after the loops, so records that failed in this run are
            // included. Only the remito and movement counts go into the total.
            val remitoPendingCount = remitoDao.getPendingCountDirect()
            val movementPendingCount = movementDao.getPendingSyncCountDirect()
            val totalPendingRemaining = remitoPendingCount + movementPendingCount

            // The count of 4 with one error left pending shows how the fields relate:
            // remitosSynced=4, hasErrorsToRetry=true, total=1.
            val outputData = Data.Builder()
                .putInt(KEY_REMITOS_SYNCED, remitosSynced)
                .putInt(KEY_MOVEMENTS_SYNCED, movementsSynced)
                .putInt(KEY_NOVEDADES_SYNCED, novedadesSynced)
                .putInt(KEY_TOTAL_PENDING_REMAINING, totalPendingRemaining)
                .build()

            Log.d(TAG, "SyncWorker finalizado. Remitos sincronizados: $remitosSynced, Movimientos: $movementsSynced, Novedades: $novedadesSynced. Pendientes restantes: $totalPendingRemaining")
            
            // Solo reintentamos si ocurrieron errores y aún quedan pendientes para procesar
            if (hasErrorsToRetry && runAttemptCount < 3 && totalPendingRemaining > 0) {
                // This needs errors in this run, runAttemptCount of 0, 1 or 2, and at least one
                // pending record. With the example above on the first attempt, it retries. retry()
                // carries no output data.
                androidx.work.ListenableWorker.Result.retry()
            } else {
                // This branch is reached with no errors, once three attempts have been used, or
                // when the pending total is zero. Records left with sync errors still end in
                // success here.
                androidx.work.ListenableWorker.Result.success(outputData)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Fallo crítico en SyncWorker: ${e.message}", e)
            // This uses the same three-attempt limit as the normal path, but ends in failure
            // instead of success once the limit is reached.
            if (runAttemptCount < 3) androidx.work.ListenableWorker.Result.retry() else androidx.work.ListenableWorker.Result.failure()
        }
    }
}
