/*
 * Stores remitos through a local DAO and mirrors every change to whichever cloud target
 * cloudSyncManager has configured. Each write lands in the local store first on the IO dispatcher,
 * then goes to an upload attempt. When the upload succeeds, the row is marked synced with the
 * current time. When it fails, or when no cloud target or auto-sync is set, a background sync is
 * scheduled through SyncWorkScheduler, but only if a Context was supplied. Batch methods walk the
 * pending rows one at a time. The Firestore central sync pushes those rows first and then pulls
 * remote records that are missing locally.
 */
package com.example.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * With a null context, nothing is ever scheduled in the background, so skipped or failed uploads
 * stay pending until syncAllPending, syncSingle or syncWithFirestoreCentral is called.
 */
class RemitoRepository(
    private val dao: RemitoDao,
    private val cloudSyncManager: CloudSyncManager,
    private val context: Context? = null
) {
    /**
     * These flows come straight from the DAO, so they reflect inserts, sync marks and purges made
     * by the methods below.
     */
    val allRemitos: Flow<List<RemitoEntity>> = dao.getAllRemitos()
    val totalCount: Flow<Int> = dao.getTotalCount()
    val pendingCount: Flow<Int> = dao.getPendingCount()

    fun getCloudUrl(): String {
        return cloudSyncManager.webhookUrl
    }

    /**
     * A blank URL counts as no webhook in insert's hasAnyCloud check.
     */
    fun saveCloudUrl(url: String) {
        cloudSyncManager.webhookUrl = url
    }

    suspend fun testCloudConnection(url: String): kotlin.Pair<Boolean, String> {
        return cloudSyncManager.testConnection(url)
    }

    /**
     * The generated id is returned whether or not the cloud upload succeeded.
     */
    suspend fun insert(remito: RemitoEntity, guardia: String = "SISTEM N.A.D."): Long {
        return withContext(Dispatchers.IO) {
            val generatedId = dao.insertRemito(remito)
            // The copy carries the DAO-assigned id, so the uploaded record matches the local row.
            val insertedRemito = remito.copy(id = generatedId)
            val firestoreEnabled = cloudSyncManager.primaryCloudProvider == "firestore" && cloudSyncManager.firestoreService.isEnabled
            val sheetsEnabled = cloudSyncManager.sheetsService.syncMode == "sheets_api" &&
                    cloudSyncManager.sheetsService.spreadsheetId.isNotBlank() &&
                    cloudSyncManager.sheetsService.firebaseApiKey.isNotBlank()
            // Example: provider is not "firestore", syncMode is not "sheets_api" and the webhook
            // URL is blank, so hasAnyCloud is false and the row is only queued.
            val hasAnyCloud = firestoreEnabled || sheetsEnabled || cloudSyncManager.webhookUrl.isNotBlank()

            if (hasAnyCloud && cloudSyncManager.autoSyncEnabled) {
                val success = cloudSyncManager.syncRemito(insertedRemito, guardia)
                if (success) {
                    dao.markAsSynced(generatedId, System.currentTimeMillis())
                } else {
                    // Offline / Network trouble -> Queue it
                    context?.let { SyncWorkScheduler.scheduleImmediateSync(it) }
                }
            } else {
                // Unconfigured or auto-sync disabled -> queue it for background sync
                context?.let { SyncWorkScheduler.scheduleImmediateSync(it) }
            }
            generatedId
        }
    }

    /**
     * Unlike insert, update only tries Firestore, so Sheets or webhook setups always fall through
     * to a scheduled background sync.
     */
    suspend fun update(remito: RemitoEntity, guardia: String = "SISTEM N.A.D.") {
        withContext(Dispatchers.IO) {
            dao.updateRemito(remito)
            val firestoreEnabled = cloudSyncManager.primaryCloudProvider == "firestore" && cloudSyncManager.firestoreService.isEnabled
            if (firestoreEnabled && cloudSyncManager.autoSyncEnabled) {
                // Only the success flag of the returned Pair is used.
                val success = cloudSyncManager.firestoreService.uploadRemito(remito, guardia).first
                if (success) {
                    dao.markAsSynced(remito.id, System.currentTimeMillis())
                } else {
                    context?.let { SyncWorkScheduler.scheduleImmediateSync(it) }
                }
            } else {
                context?.let { SyncWorkScheduler.scheduleImmediateSync(it) }
            }
        }
    }

    /**
     * The row is removed locally first, and the remote copy is addressed by numeroRemito rather
     * than by id; no background sync is scheduled here.
     */
    suspend fun delete(remito: RemitoEntity) {
        withContext(Dispatchers.IO) {
            dao.deleteRemito(remito)
            val firestoreEnabled = cloudSyncManager.primaryCloudProvider == "firestore" && cloudSyncManager.firestoreService.isEnabled
            if (firestoreEnabled) {
                cloudSyncManager.firestoreService.deleteRemoteRemito(remito.numeroRemito)
            }
        }
    }

    /**
     * Returns the row count reported by the DAO.
     */
    suspend fun purgeSynced(): Int {
        return withContext(Dispatchers.IO) {
            dao.purgeSyncedRemitos()
        }
    }

    /**
     * Uploads run one after another. Example: 5 pending rows with 3 successful uploads return (3,
     * 2).
     */
    suspend fun syncAllPending(guardia: String = "SISTEM N.A.D."): kotlin.Pair<Int, Int> {
        return withContext(Dispatchers.IO) {
            val pending = dao.getPendingSyncRemitos()
            var successCount = 0
            var failureCount = 0
            for (remito in pending) {
                val success = cloudSyncManager.syncRemito(remito, guardia)
                if (success) {
                    dao.markAsSynced(remito.id, System.currentTimeMillis())
                    successCount++
                } else {
                    failureCount++
                }
            }
            kotlin.Pair(successCount, failureCount)
        }
    }

    /**
     * On failure nothing is scheduled; the caller gets false and the row stays pending.
     */
    suspend fun syncSingle(remito: RemitoEntity, guardia: String = "SISTEM N.A.D."): Boolean {
        return withContext(Dispatchers.IO) {
            val success = cloudSyncManager.syncRemito(remito, guardia)
            if (success) {
                dao.markAsSynced(remito.id, System.currentTimeMillis())
            }
            success
        }
    }

    /**
     * Cloud Firestore Central - Bidirectional sync for multi-device sync
     * Pushes local pending items to Firestore and pulls other devices records
     */
    suspend fun syncWithFirestoreCentral(guardia: String = "SISTEM N.A.D."): Triple<Int, Int, Int> {
        // The result is (pushed, push failures, pulled), counted in that order.
        return withContext(Dispatchers.IO) {
            val localPending = dao.getPendingSyncRemitos()
            var pushedCount = 0
            var pushFailures = 0

            for (remito in localPending) {
                val pushed = cloudSyncManager.firestoreService.uploadRemito(remito, guardia).first
                if (pushed) {
                    dao.markAsSynced(remito.id, System.currentTimeMillis())
                    pushedCount++
                } else {
                    pushFailures++
                }
            }

            // Now pull remote items
            val pullResult = cloudSyncManager.firestoreService.fetchAllRemoteRemitos()
            var pulledCount = 0
            // Pulling happens only when the fetch reported success and returned at least one
            // record.
            if (pullResult.first && pullResult.second.isNotEmpty()) {
                // The local list is read once, after the push phase, and reused for every remote
                // record.
                val localList = dao.getAllRemitosDirect()
                for (remote in pullResult.second) {
                    // Check if exists locally
                    val exists = localList.any { it.numeroRemito.equals(remote.numeroRemito, ignoreCase = true) }
                    if (!exists) {
                        // Insert as already-synced record
                        dao.insertRemito(
                            remote.copy(
                                id = 0L,
                                isSynced = true,
                                syncTimestamp = System.currentTimeMillis()
                            )
                        )
                        pulledCount++
                    }
                }
            }

            Triple(pushedCount, pushFailures, pulledCount)
        }
    }

    /**
     * Runs on the caller's thread; the file is built first and then handed to the share step.
     */
    fun exportAndShareCsv(remitos: List<RemitoEntity>) {
        val csvFile = cloudSyncManager.exportToCsvFile(remitos)
        cloudSyncManager.shareCsv(csvFile)
    }
}
