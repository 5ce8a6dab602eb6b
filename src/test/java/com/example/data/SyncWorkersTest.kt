/*
 * Runs the app's WorkManager workers against a local PanelServer: the immediate sync pushes
 * pending rows, and a novedad video is uploaded. Before each test, the static WorkManager is reset
 * and the panel URL is stored. runUntilFinished then drives the main looper and reports a
 * connected network until the unique work ends.
 */
package com.example.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import panelserver.PanelServer

/** The app's workers run by WorkManager, as the app starts it, once the phone reports a network. */
@RunWith(RobolectricTestRunner::class)
class SyncWorkersTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = PanelServer.start(0, null)

    @Before
    fun freshWorkManagerAndPanelUrl() {
        // Robolectric keeps static state between tests: forget the WorkManager of an earlier test, as a
        // new process would, so that this test's application starts its own.
        WorkManagerImpl.setDelegate(null)
        // If WorkManagerImpl has no field by this name, getDeclaredField throws
        // NoSuchFieldException and every test fails here.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // Set through a separate PanelSyncService instance; the workers must read this stored URL
        // to reach the server.
        PanelSyncService(context).panelBaseUrl = "http://127.0.0.1:${server.port()}"
    }

    @After
    fun stop() = server.stop()

    @Test
    fun syncWorkerSendsWhatIsPending() {
        val db = AppDatabase.getDatabase(context)
        runBlocking {
            db.remitoDao().insertRemito(RemitoEntity(fecha = "13/03/2025", nombre = "Ana", apellido = "Gil",
                patente = "AB123CD", numeroRemito = "R-900", motivoSalida = "Venta", fotoPath = ""))
            db.personalMovementDao().insertMovement(PersonalMovementEntity(fecha = "13/03/2025", hora = "07:55",
                tipo = "SALIDA", nombreCompleto = "Luis Paz", documentoLegajo = "L-9", empresaSector = "Taller"))
            db.novedadDao().insertNovedad(NovedadEntity(fecha = "13/03/2025", hora = "08:10", tipo = "NOVEDAD",
                titulo = "Luz de guardia", detalle = "Quemada"))
        }

        // runUntilFinished polls "ImmediateCloudSyncWork", which must match the unique name this
        // call enqueues under.
        SyncWorkScheduler.scheduleImmediateSync(context)

        assertEquals(WorkInfo.State.SUCCEEDED, runUntilFinished("ImmediateCloudSyncWork").state)
        assertTrue(server.records("/api/remitos").any { "\"numeroRemito\":\"R-900\"" in it })
        assertTrue(server.records("/api/movimientos").any { "\"documentoLegajo\":\"L-9\"" in it })
        assertTrue(server.records("/api/novedades").any { "\"titulo\":\"Luz de guardia\"" in it })
        // Once synced, the remito is no longer pending.
        assertTrue(runBlocking { db.remitoDao().getPendingSyncRemitos() }.none { it.numeroRemito == "R-900" })
    }

    @Test
    fun novedadVideoIsUploadedToThePanel() {
        // 4096 bytes counting 0 to 255 over and over, because toByte wraps 256 to 0.
        val video = File(context.filesDir, "novedad_41.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }

        VideoNovedadWorker.encolar(context, NovedadEntity(id = 41, fecha = "13/03/2025", hora = "09:00",
            tipo = "NOVEDAD", titulo = "Cámara", detalle = "Video del portón", videoPath = video.path), conDatos = true)

        // nombreTrabajo(41) must give the same unique name encolar used for novedad 41.
        assertEquals(WorkInfo.State.SUCCEEDED, runUntilFinished(VideoNovedadWorker.nombreTrabajo(41)).state)
        // Exactly one upload, sent as multipart form data.
        assertTrue(server.records("/api/novedades/video").single().contains("multipart/form-data"))
        assertTrue(VideoNovedadWorker.estaSubido(context, 41))
    }

    /** Robolectric's network never changes by itself: report one with internet until the work ends. */
    private fun runUntilFinished(uniqueWorkName: String): WorkInfo {
        // Up to 120 passes with a 250 ms sleep, about 30 seconds of waiting. Each pass runs queued
        // main-looper tasks, tells every network callback that internet is available, and reads
        // the single work under the name; single() throws if there is none or more than one.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        repeat(120) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
            val info = WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueWorkName).get().single()
            if (info.state.isFinished) return info
            Thread.sleep(250)
        }
        // fail always throws; the throw after it only gives this path the type Nothing.
        fail("$uniqueWorkName did not finish")
        throw AssertionError()
    }
}
