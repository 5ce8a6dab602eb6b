/*
 * Drives MainActivity's Compose screens under Robolectric through the RONDAS, REPORTE and RESUMEN
 * tabs. It checks each outcome where it lands: Room tables, records kept by a local PanelServer,
 * activities started toward wa.me, and shared preferences. Every test reaches the screen through
 * abrir, either directly or via iniciarRonda; abrir wipes the listed tables, builds a new
 * RemitoViewModel and shows MainScreen, so the viewModel field exists only after that call.
 * Position, accelerometer, connectivity and geocoding come from Robolectric shadows, and elapsed
 * time comes from idling the main looper.
 */
package com.example

import android.Manifest
import android.content.Intent
import android.hardware.Sensor
import android.location.Address
import android.location.Geocoder
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.example.data.AppDatabase
import com.example.data.ThemeMode
import com.example.ui.AppTab
import com.example.ui.RemitoViewModel
import com.example.ui.components.ContactosSection
import com.example.ui.components.PuntosControlSection
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import java.util.Calendar
import java.util.Locale
import java.util.zip.ZipFile
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import panelserver.PanelServer

/** RONDAS, REPORTE, RESUMEN and the safety alerts, from MainActivity behind the licence gate. */
@RunWith(RobolectricTestRunner::class)
class RondasReporteSeguridadTest {
    /**
     * Launches MainActivity for each test; abrir and several tests replace its content with
     * setContent, so the screen shows whatever was set last.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Built with the test instance, so each test method gets its own server, stopped in stop();
     * tests reach it through server.port().
     */
    private val server = PanelServer.start(0, null)
    /**
     * Assigned only in abrir; touching viewModel before abrir throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: RemitoViewModel
    private val app get() = compose.activity.application
    private val database get() = AppDatabase.getDatabase(app)

    @After
    fun stop() = server.stop()

    /**
     * Order matters here: tables are emptied before the view model is built, the view model exists
     * before setContent uses it, and the tab is set after the screen is composed.
     */
    private fun abrir(tab: AppTab) {
        // The database instance outlives each test's application: start from empty tables.
        listOf("remitos", "personal_movements", "novedades", "rondas_control", "puntos_control", "roster_turnos")
            .forEach { database.openHelper.writableDatabase.execSQL("DELETE FROM $it") }
        viewModel = RemitoViewModel(app)
        compose.activity.setContent { AppTheme(ThemeMode.LIGHT) { MainScreen(viewModel) } }
        viewModel.setTab(tab)
        compose.waitForIdle()
    }

    /**
     * Substring match over all nodes, so a text shown twice still counts, and a fragment such as "
     * · -34.603722, -58.381592" matches a longer line; waitUntil throws after 15 seconds without a
     * match.
     */
    private fun esperarTexto(texto: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the tab's list to the text and taps it. */
    private fun tocar(lista: String, texto: String) {
        // hasText matches the whole text here, so texto must be an item's full text in the list
        // tagged lista; onNodeWithText then needs exactly one match or the click throws.
        compose.onNodeWithTag(lista).performScrollToNode(hasText(texto))
        compose.onNodeWithText(texto).performClick()
    }

    /** The phone has a GPS fix at lat, lng and the app may use it. */
    private fun ubicarEn(lat: Double, lng: Double) {
        // Permission and provider are switched on before the position is sent, so code that checks
        // either one already sees it enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /** Two control points, the guard between them, and a round started from the RONDAS tab. */
    private fun iniciarRonda() {
        // Puts the guard halfway between the two points: -34.6035 is 0.0005 from both -34.6030 and
        // -34.6040, and -58.3815 is 0.0005 from both -58.3810 and -58.3820. It is set before abrir
        // so the view model starts with a position.
        ubicarEn(-34.6035, -58.3815)
        abrir(AppTab.RONDAS)
        viewModel.agregarPuntoControl("CP-1 Portón", "Ingreso", -34.6030, -58.3810)
        viewModel.agregarPuntoControl("CP-2 Depósito", "Depósito", -34.6040, -58.3820)
        esperarTexto("2 puntos: CP-1 Portón, CP-2 Depósito")
        tocar("rondas", "Iniciar Ronda")
        esperarTexto("Ronda en curso")
    }

    /**
     * Pops started activities one at a time and recurses past any whose data host is not wa.me,
     * returning null once the queue is empty; skipped intents are consumed and cannot be read
     * again.
     */
    private fun whatsAppIniciado(): Intent? {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        return intent.takeIf { it.data?.host == "wa.me" } ?: whatsAppIniciado()
    }

    /**
     * Depth-first search of the view tree for the first MapView; null when none is attached.
     */
    private fun mapView(view: View): MapView? = view as? MapView
        ?: (view as? ViewGroup)?.let { grupo -> (0 until grupo.childCount).firstNotNullOfOrNull { mapView(grupo.getChildAt(it)) } }

    @Test
    fun rondaConDosPuntosUnoMarcadoTerminaConResumenYPosicionEnElPanel() {
        iniciarRonda()
        compose.onNodeWithTag("rondas").performScrollToNode(hasText("Ronda en curso"))
        var mapa: GoogleMap? = null
        // mapa is read on the next line, so the callback must have run by the time getMapAsync
        // returns; otherwise mapa!! throws.
        mapView(compose.activity.window.decorView)!!.getMapAsync { mapa = it }
        // The camera must frame both points: southwest takes the lower latitude and longitude
        // (-34.6040, -58.3820), northeast the higher ones (-34.6030, -58.3810).
        val bounds = mapa!!.lastCameraUpdate.bounds
        assertEquals(LatLng(-34.6040, -58.3820), bounds.southwest)
        assertEquals(LatLng(-34.6030, -58.3810), bounds.northeast)

        // Pointed at the local server before the point is marked, so the live position sent on
        // marking reaches it.
        viewModel.cloudSyncManager.panelSyncService.panelBaseUrl = "http://127.0.0.1:${server.port()}"
        tocar("rondas", "CP-1 Portón")
        compose.waitUntil(15_000) { server.records("/api/rondas/en-vivo").isNotEmpty() }
        // The live record carries the phone's latitude -34.6035, not CP-1's -34.6030.
        assertTrue(server.records("/api/rondas/en-vivo").last().contains("\"lat\":-34.6035"))

        tocar("rondas", "Finalizar Ronda")
        // A novedad of tipo RONDA is the sign that finishing the round has been stored.
        compose.waitUntil(15_000) { runBlocking { database.novedadDao().getAllNovedades().first() }.any { it.tipo == "RONDA" } }
        // single() fails unless exactly one round exists, which abrir's wipe of rondas_control
        // allows.
        val ronda = runBlocking { database.rondaDao().getAllRondas().first() }.single()
        // COMPLETADA with one of the two points verified; the pair puts both values in one failure
        // message.
        assertEquals("COMPLETADA" to 1, ronda.estado to ronda.puntosVerificados)
        val resumen = runBlocking { database.novedadDao().getAllNovedades().first() }.single { it.tipo == "RONDA" }.detalle
        assertTrue(resumen.contains("✓ CP-1 Portón") && resumen.contains("✗ CP-2 Depósito — no marcado"))
    }

    @Test
    fun checkInSinRespuestaAlertaPorWhatsAppAlContacto() {
        iniciarRonda()
        // The number is typed with plus sign, spaces and dash.
        viewModel.agregarContacto("TELEFONO", "Supervisor", "+54 9 11 2233-4455")
        // Advances the main looper by 15 minutes of scheduled time so the check-in prompt comes
        // due.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES)
        esperarTexto("¿Estás bien?")
        // Two more minutes with no answer must start the alert.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES)
        var intent: Intent? = null
        compose.waitUntil(15_000) { intent = whatsAppIniciado(); intent != null }
        // "+54 9 11 2233-4455" reduced to digits gives the path /5491122334455.
        assertEquals("/5491122334455", intent!!.data!!.path)
    }

    @Test
    fun caidaSimuladaAlertaPorWhatsAppAlContacto() {
        // The accelerometer is added before iniciarRonda so it is registered when the round starts
        // listening.
        val sensorManager = compose.activity.application.getSystemService(SensorManager::class.java)
        val acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(acelerometro)
        iniciarRonda()
        viewModel.agregarContacto("TELEFONO", "Supervisor", "5491100001111")
        // A knock of about 3 g, then the phone lying still for over two seconds.
        listOf(1_000L to 30f, 1_600L to 9.81f, 2_600L to 9.81f, 3_700L to 9.81f).forEach { (ms, z) ->
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acelerometro)
                .setValues(floatArrayOf(0f, 0f, z)).setTimestamp(ms * 1_000_000L).build())
        }
        // The readings above run from 1.0 s to 3.7 s, milliseconds times 1,000,000 giving
        // nanosecond timestamps; 30 m/s² over 9.81 is about 3.06 g, and the still stretch from 1.6
        // s to 3.7 s lasts 2.1 s.
        var intent: Intent? = null
        compose.waitUntil(15_000) { intent = whatsAppIniciado(); intent != null }
        assertEquals("/5491100001111", intent!!.data!!.path)
        assertTrue(intent!!.data!!.getQueryParameter("text")!!.contains("Caída"))
    }

    @Test
    fun contactoCargadoRecibeLaAlertaDePanico() {
        // abrir still runs here: it wipes the tables and creates the viewModel handed to
        // ContactosSection.
        abrir(AppTab.RONDAS)
        compose.activity.setContent { AppTheme(ThemeMode.LIGHT) { ContactosSection(viewModel) } }
        compose.onNodeWithText("Nombre / Etiqueta (ej: Supervisor García)").performTextInput("Supervisor García")
        compose.onNodeWithText("Teléfono con código de país (ej: 5491122334455)").performTextInput("5491155556666")
        compose.onNodeWithText("Agregar Contacto").performClick()
        esperarTexto("Teléfono: 5491155556666")
        // Back to the full screen, where the panic button sits in the list tagged rondas.
        compose.activity.setContent { AppTheme(ThemeMode.LIGHT) { MainScreen(viewModel) } }
        tocar("rondas", "Alerta de pánico")
        var intent: Intent? = null
        compose.waitUntil(15_000) { intent = whatsAppIniciado(); intent != null }
        assertEquals("/5491155556666", intent!!.data!!.path)
    }

    @Test
    fun puntoDeControlConLaUbicacionActualPrioridadYBorrado() {
        ubicarEn(-34.0, -58.0)
        abrir(AppTab.RONDAS)
        compose.activity.setContent { AppTheme(ThemeMode.LIGHT) { PuntosControlSection(viewModel) } }
        compose.onNodeWithText("Nombre (ej: CP-1 Portón Principal)").performTextInput("CP-1 Portón")
        compose.onNodeWithText("Usar ubicación actual").performClick()
        val lm = app.getSystemService(LocationManager::class.java)
        // Sent after the tap on "Usar ubicación actual"; the point must get these coordinates, not
        // the -34.0, -58.0 set earlier.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -34.603722; longitude = -58.381592 })
        compose.onNodeWithText("Agregar Punto").performClick()
        esperarTexto(" · -34.603722, -58.381592")
        compose.onNodeWithContentDescription("Prioridad").performClick()
        esperarTexto("PRIORIDAD")
        compose.onNodeWithContentDescription("Eliminar").performClick()
        // abrir wiped puntos_control, so an empty list means this point was deleted.
        compose.waitUntil(15_000) { runBlocking { database.puntoControlDao().getAllPuntos().first() }.isEmpty() }
    }

    @Test
    fun rotacionDeDosGuardiasCubreElMes() {
        abrir(AppTab.REPORTE)
        tocar("reporte", "Generar rotación")
        compose.onNodeWithText("Guardias (separados por coma)").performTextInput("Ana Gil, Beto Paz")
        compose.onNodeWithText("Sector").performTextInput("Portería")
        compose.onNodeWithText("Generar").performClick()
        // Days in the current month by the default calendar, e.g. 30 in April, 28 or 29 in
        // February; two guards must cover every one.
        val dias = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
        esperarTexto("Días cubiertos: $dias de $dias")
    }

    @Test
    fun datosDeEnsayoLlenanElResumenYElGraficoSemanal() {
        abrir(AppTab.RESUMEN)
        tocar("resumen", "Cargar Datos de Ensayo")
        compose.waitUntil(15_000) { runBlocking { database.personalMovementDao().getAllMovements().first() }.size == 44 }
        compose.onNodeWithTag("resumen").performScrollToNode(hasText("Responsable: Sistema"))
        viewModel.setTab(AppTab.REPORTE)
        // The 44 sample movements split into 27 entries and 17 exits, and the balance is 27 − 17 =
        // 10.
        esperarTexto("Entradas: 27 · Salidas: 17 · Balance: 10")
    }

    @Test
    fun fueraDeLaZonaConRestriccionQuedaLaAlertaEnNovedades() {
        // About 0.097° of latitude and 0.119° of longitude from CP-1, over 10 km away.
        ubicarEn(-34.7000, -58.5000)
        abrir(AppTab.RONDAS)
        viewModel.agregarPuntoControl("CP-1 Portón", "Ingreso", -34.6030, -58.3810)
        viewModel.toggleGeofenceRestriction(true)
        tocar("rondas", "Actualizar ubicación")
        esperarTexto("Fuera del perímetro de la empresa")
        // Besides the on-screen warning, the event is stored as a novedad whose title contains
        // "Zona Restringida".
        compose.waitUntil(15_000) {
            runBlocking { database.novedadDao().getAllNovedades().first() }.any { it.titulo.contains("Zona Restringida") }
        }
    }

    @Test
    fun planillaExcelDeReporteLlevaLasRondasYSeComparte() {
        abrir(AppTab.REPORTE)
        runBlocking { database.rondaDao().insertRonda(com.example.data.RondaEntity(fecha = "10/03/2025", horaInicio = "22:00",
            guardia = "Luis", objetivo = "Planta", estado = "COMPLETADA")) }
        tocar("reporte", "Planilla Excel")
        var intent: Intent? = null
        // The started activity is a chooser; the share intent sits in its EXTRA_INTENT and the
        // file's Uri in that intent's EXTRA_STREAM.
        compose.waitUntil(15_000) { intent = shadowOf(app).nextStartedActivity; intent != null }
        val uri = intent!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Copied to a cache file because ZipFile needs a path; an xlsx file is a zip archive.
        val archivo = java.io.File(app.cacheDir, "planilla.xlsx").apply { writeBytes(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }) }
        // The rounds are expected on the fifth worksheet; if that entry is missing, getEntry
        // returns null and getInputStream throws.
        val rondas = ZipFile(archivo).use { zip -> zip.getInputStream(zip.getEntry("xl/worksheets/sheet5.xml")).reader().readText() }
        assertTrue(rondas.contains("Luis") && rondas.contains("Planta"))
    }

    @Test
    @Config(shadows = [GeocoderConCalle::class])
    fun posicionTomadaSinRedSeGeocodificaAlVolverLaRed() {
        ubicarEn(-34.6035, -58.3815)
        abrir(AppTab.RONDAS)
        // Mode 0 is MODE_PRIVATE; the name must match the file the app writes its location history
        // to.
        val prefs = app.getSharedPreferences("location_history_prefs", 0)
        fun registros() = prefs.getString("registros_json", "").orEmpty()
        compose.waitUntil(15_000) { registros().contains("-34.6035") }
        // Without internet the record keeps coordinates but no direccion.
        assertFalse(registros().contains("direccion"))

        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Robolectric never reports a network change by itself, so each registered callback is
        // told directly; activeNetwork!! throws if no network is active.
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, internet) }
        // Each pass resumes on the main looper, which runs only when the test runs it.
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); registros().contains("Av. Corrientes 1234") }
    }
}

/** A geocoder service that knows one street. */
@Implements(Geocoder::class)
class GeocoderConCalle {
    /**
     * Returns the same single address whatever coordinates and max are passed.
     */
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
        listOf(Address(Locale.getDefault()).apply { setAddressLine(0, "Av. Corrientes 1234") })

    companion object {
        @JvmStatic @Implementation
        fun isPresent() = true
    }
}
