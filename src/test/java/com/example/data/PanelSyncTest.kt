/*
 * Runs CloudSyncManager and its PanelSyncService over loopback HTTP against a local PanelServer,
 * then reads what arrived at each path with server.records. Where a record goes depends on
 * panelBaseUrl and primaryCloudProvider, which each test sets before calling. Licence, version and
 * connection checks go through the same service and server.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import panelserver.PanelServer

/** The cloud chain and the panel calls against the panel server stand-in, run on loopback. */
@RunWith(RobolectricTestRunner::class)
class PanelSyncTest {
    /**
     * One server per test instance, stopped in stop(); url uses the port it reports.
     */
    private val server = PanelServer.start(0, null)
    private val url = "http://127.0.0.1:${server.port()}"
    private val manager = CloudSyncManager(ApplicationProvider.getApplicationContext())

    @After
    fun stop() = server.stop()

    @Test
    fun savedRecordsReachThePanelAndWithoutPanelTheWebhook() = runBlocking {
        manager.panelSyncService.panelBaseUrl = url
        manager.webhookUrl = "$url/webhook"
        // With a panel URL set, remitos and movements go to the panel even in webhook mode.
        manager.primaryCloudProvider = CloudSyncManager.MODE_WEBHOOK

        assertTrue(manager.syncRemito(RemitoEntity(fecha = "10/03/2025", nombre = "Ana", apellido = "Gil",
            patente = "AB123CD", numeroRemito = "R-0001", motivoSalida = "Venta", fotoPath = ""), "Juan"))
        assertTrue(manager.syncPersonalMovement(PersonalMovementEntity(fecha = "10/03/2025", hora = "08:00",
            tipo = "ENTRADA", nombreCompleto = "Luis Paz", documentoLegajo = "30111222", empresaSector = "Logística")))
        // Blanking the panel URL sends the next record to the webhook instead.
        manager.panelSyncService.panelBaseUrl = ""
        assertTrue(manager.syncNovedad(NovedadEntity(fecha = "10/03/2025", hora = "09:00", tipo = "NOVEDAD",
            titulo = "Portón", detalle = "No cierra")))

        assertTrue(server.records("/api/remitos").single().contains("\"numeroRemito\":\"R-0001\""))
        assertTrue(server.records("/api/movimientos").single().contains("\"nombreCompleto\":\"Luis Paz\""))
        // The webhook payload uses capitalised keys, unlike the panel's camelCase ones.
        assertTrue(server.records("/webhook").single().contains("\"Titulo\":\"Portón\""))
        assertTrue(server.records("/api/novedades").isEmpty())
    }

    @Test
    fun aWebhookThatAnswersTheScriptsErrorJsonHasNotSynced() = runBlocking {
        // The JDK's built-in HTTP server on a system-chosen loopback port; it answers every path
        // with status 200 and an error body, so a 200 alone must not count as synced.
        val script = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        script.createContext("/") { exchange ->
            val reply = """{"status":"error","message":"Exception: sin acceso a la hoja"}""".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        script.start()
        manager.primaryCloudProvider = CloudSyncManager.MODE_WEBHOOK
        manager.webhookUrl = "http://127.0.0.1:${script.address.port}/exec"
        try {
            assertFalse(manager.syncRemito(RemitoEntity(fecha = "10/03/2025", nombre = "Ana", apellido = "Gil",
                patente = "AB123CD", numeroRemito = "R-0002", motivoSalida = "Venta", fotoPath = ""), "Juan"))
            assertFalse(manager.syncNovedad(NovedadEntity(fecha = "10/03/2025", hora = "09:00", tipo = "NOVEDAD",
                titulo = "Portón", detalle = "No cierra")))
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            script.stop(0)
        }
    }

    @Test
    fun rosterSentToThePanelComesBack() = runBlocking {
        manager.panelSyncService.panelBaseUrl = url
        val turno = RosterTurnoEntity(id = 7, fecha = "2025-03-11", sector = "Portería", turno = "NOCHE", guardiaAsignado = "Eva Ríos")

        assertTrue(manager.syncRosterTurno(turno))
        // The copy fetched back carries id 0, not the local 7; every other field must match.
        assertEquals(listOf(turno.copy(id = 0)), manager.fetchRosterTurnosDelPanel())
    }

    @Test
    fun licenceServerRefusesActivationAndLicence() = runBlocking {
        val panel = manager.panelSyncService
        panel.panelBaseUrl = url

        // A refused activation leaves licenseKey empty.
        assertEquals(ActivacionResultado.Error("Código de activación inválido o vencido"), panel.activar("123456"))
        assertEquals("", panel.licenseKey)
        // No key means the licence is not managed; a key the server does not know is blocked.
        assertEquals(LicenseCheckResult.NotManaged, panel.checkLicense())
        panel.licenseKey = "CLAVE-PEGADA"
        assertEquals(LicenseCheckResult.Blocked("Licencia no habilitada por el panel"), panel.checkLicense())
    }

    @Test
    fun updateIsOfferedOnlyForANewerVersion() = runBlocking {
        val panel = manager.panelSyncService
        panel.panelBaseUrl = url
        assertFalse(panel.checkVersion().updateAvailable)

        // Posting versionCode 13 to the server makes it announce that version.
        val json = """{"versionCode":13,"versionName":"2.0","downloadUrl":"/apk/app.apk"}"""
        OkHttpClient().newCall(Request.Builder().url("$url/api/version")
            .post(json.toRequestBody("application/json".toMediaType())).build()).execute().close()

        // The relative downloadUrl comes back prefixed with the panel URL.
        assertEquals(VersionCheckResult(true, "2.0", "$url/apk/app.apk"), panel.checkVersion())
    }

    @Test
    fun connectionTestSucceedsAgainstTheServerAndFailsOnAClosedPort() = runBlocking {
        manager.primaryCloudProvider = CloudSyncManager.MODE_WEBHOOK
        // Binds a free port and closes it at once, so nothing listens there.
        val closedPort = ServerSocket(0).use { it.localPort }

        assertTrue(manager.testConnection("$url/webhook").first)
        assertFalse(manager.testConnection("http://127.0.0.1:$closedPort/webhook").first)
    }
}
