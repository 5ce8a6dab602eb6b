/*
 * Schedules background runs of SyncWorker through WorkManager and starts them when connectivity
 * returns. Periodic and one-off requests share the CONNECTED constraint and the "cloud_sync" tag,
 * but they are enqueued under two different unique names, so their policies and status queries
 * stay apart. registerConnectivityAutoSync funnels every newly available network into
 * scheduleImmediateSync, whose REPLACE policy folds a burst of triggers into one request. The only
 * mutable state is the registration flag in this process-wide object, and it is lost when the
 * process dies.
 */
package com.example.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object SyncWorkScheduler {

    private const val TAG = "SyncWorkScheduler"
    private const val PERIODIC_SYNC_WORK_NAME = "PeriodicCloudSyncWork"
    private const val IMMEDIATE_SYNC_WORK_NAME = "ImmediateCloudSyncWork"

    /**
     * Stops a second callback from being registered within this process. It is set only after
     * registration succeeds, so a failed attempt can be retried.
     */
    private var isNetworkCallbackRegistered = false

    /**
     * Restricciones de red: el trabajo solo se ejecuta con una conexión activa.
     */
    val networkConstraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /**
     * Programa una sincronización periódica cada 15 minutos (con flexibilidad de 5 minutos).
     */
    fun schedulePeriodicSync(context: Context) {
        try {
            // 15 minutes is WorkManager's minimum repeat interval. The 5-minute flex lets each run
            // happen in the last 5 minutes of every 15-minute period.
            val periodicWork = PeriodicWorkRequest.Builder(
                SyncWorker::class.java,
                15, TimeUnit.MINUTES,
                5, TimeUnit.MINUTES
            )
                .setConstraints(networkConstraints)
                .addTag("cloud_sync")
                .build()

            // KEEP leaves an already enqueued periodic job untouched, so calling this on every app
            // start does not reset its timing.
            WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
                PERIODIC_SYNC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )
            Log.d(TAG, "Sincronización periódica de WorkManager programada")
        } catch (e: Exception) {
            Log.w(TAG, "No se pudo programar WorkManager periódico: ${e.message}")
        }
    }

    /**
     * Encola una sincronización inmediata, reemplazando cualquier sincronización inmediata pendiente.
     */
    fun scheduleImmediateSync(context: Context) {
        try {
            val oneTimeWork = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(networkConstraints)
                .addTag("cloud_sync")
                .build()

            // REPLACE cancels an immediate sync that is still waiting or running and enqueues this
            // one, so three triggers in a row leave a single request.
            WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                IMMEDIATE_SYNC_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                oneTimeWork
            )
            Log.d(TAG, "Sincronización inmediata encolada (NetworkType.CONNECTED)")
        } catch (e: Exception) {
            Log.w(TAG, "Error encolando sincronización inmediata: ${e.message}")
        }
    }

    /**
     * Retorna el LiveData con la información del estado de ejecución actual para la sincronización inmediata.
     */
    fun getWorkInfosLiveData(context: Context): LiveData<List<WorkInfo>> {
        // Status covers only the immediate unique work. Periodic runs use another name and do not
        // appear here.
        return WorkManager.getInstance(context.applicationContext)
            .getWorkInfosForUniqueWorkLiveData(IMMEDIATE_SYNC_WORK_NAME)
    }

    /**
     * Registra una única vez una devolución de llamada de ConnectivityManager que,
     * al detectar una red con Internet, encola una sincronización inmediata.
     */
    fun registerConnectivityAutoSync(context: Context) {
        if (isNetworkCallbackRegistered) return
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return

            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            // The system calls onAvailable for each network that matches the request, including
            // one already connected when the callback is registered, so a sync is usually queued
            // right away.
            connectivityManager.registerNetworkCallback(
                networkRequest,
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        super.onAvailable(network)
                        Log.d(TAG, "Conexión restaurada detectada. Disparando SyncWorker...")
                        // This only queues work; the CONNECTED constraint still decides when
                        // SyncWorker actually runs.
                        scheduleImmediateSync(context)
                    }
                }
            )
            isNetworkCallbackRegistered = true
            Log.d(TAG, "NetworkCallback de auto-sincronización registrado")
        } catch (e: Exception) {
            Log.w(TAG, "No se pudo registrar NetworkCallback: ${e.message}")
        }
    }

    /**
     * Verifica si la red activa tiene Internet y está validada.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            val network = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(network) ?: return false
            // Both flags are required. INTERNET only says the network claims internet access,
            // while VALIDATED means the system confirmed that access works, so a captive portal
            // returns false.
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (_: Exception) {
            // Any failure while querying, such as a missing permission, is reported as no network.
            false
        }
    }
}
