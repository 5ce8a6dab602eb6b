/*
 * Robolectric tests that feed events through shadowed system services into the device helpers,
 * then check what those helpers expose: network state, geofence status, stored contacts, fall
 * callbacks, recorded round points and the alert intent. Each test sets up its shadows first, then
 * creates or starts the object under test, sends events, and reads its state or the start the
 * shadow application recorded.
 */
package com.example.util

import android.app.Application
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.data.PuntoControlEntity
import com.example.enviarAlertaGuardia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class DeviceUtilTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val locationManager = app.getSystemService(LocationManager::class.java)

    /**
     * Builds a GPS fix at time milliseconds whose elapsed-realtime clock matches in nanoseconds,
     * e.g. 1_000 ms gives 1_000_000_000 ns.
     */
    private fun fix(lat: Double, lng: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        this.time = time
        elapsedRealtimeNanos = time * 1_000_000
    }

    @Test
    fun goingOfflineAndOnlineFlipsIsOnline() {
        val monitor = NetworkMonitor(app)
        // Read after the monitor is built, so a callback it registered when created is already in
        // this list.
        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        val network = ShadowNetwork.newInstance(1)

        // Every registered callback gets the loss, not only the monitor's.
        callbacks.forEach { it.onLost(network) }
        assertFalse(monitor.isOnline.value)

        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        callbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
        assertTrue(monitor.isOnline.value)
    }

    @Test
    fun aLocationInsideThenOutsideTheCompanyFlipsTheGeofence() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val porton = PuntoControlEntity(nombre = "Portón", sector = "Norte", latitud = -34.6037, longitud = -58.3816)
        // Dispatchers.Unconfined runs work launched in this scope on the calling thread until it
        // first suspends, and flowOf supplies the single control point.
        val manager = CompanyLocationManager(app, CoroutineScope(Dispatchers.Unconfined), flowOf(listOf(porton)))

        // This fix is about 38 m from the control point (0.0003° of latitude ≈ 33 m, 0.0002° of
        // longitude ≈ 18 m here); the next one, 0.0963° further south, is about 10.7 km away.
        shadowOf(locationManager).simulateLocation(fix(-34.6040, -58.3818, 1_000))
        manager.checkLocation()
        assertEquals(true, manager.status.value.isInsideCompany)

        shadowOf(locationManager).simulateLocation(fix(-34.7000, -58.3816, 2_000))
        manager.checkLocation()
        assertEquals(false, manager.status.value.isInsideCompany)
        assertEquals(-34.7000, manager.status.value.currentLat!!, 1e-9)
    }

    @Test
    fun aContactAddedIsThereAfterARestartAndGoneAfterDelete() {
        ContactosManager(app).addContacto("TELEFONO", "Supervisor", "+54 9 11 5555-0000")

        val reabierto = ContactosManager(app)
        // single() fails on zero or several contacts, so this also checks that the add stored
        // exactly one entry.
        val contacto = reabierto.contactos.value.single()
        assertEquals("Supervisor", contacto.etiqueta)

        reabierto.deleteContacto(contacto.id)
        assertTrue(ContactosManager(app).contactos.value.isEmpty())
    }

    @Test
    fun anImpactThenStillnessCallsOnFallOnce() {
        val sensorManager = app.getSystemService(SensorManager::class.java)
        val acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(acelerometro)
        var caidas = 0
        // iniciar registers the listener, so it must run before any reading is sent.
        FallDetectionManager(app) { caidas++ }.iniciar()

        // Sensor event timestamps are in nanoseconds, hence ms * 1_000_000.
        fun lectura(ms: Long, z: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(acelerometro).setValues(floatArrayOf(0f, 0f, z))
                .setTimestamp(ms * 1_000_000).build()
        )
        // Rest near gravity, an impact of 35 at 100 ms, then 59 resting readings from 200 ms to
        // 6_000 ms, 5.8 s of stillness.
        lectura(0, 9.8f)
        lectura(100, 35f)
        (200L..6_000L step 100).forEach { lectura(it, 9.8f) }

        assertEquals(1, caidas)
    }

    @Test
    fun theRoundGpsServiceReturnsThePositionsItWasGiven() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        RondaGpsService.iniciar(app, 7L, "Ana", "Norte", "22:00:00", 3, -34.600, -58.380)
        // Robolectric records the start but does not run the service, so the recorded intent is
        // taken and the service is created and started by hand.
        Robolectric.buildService(RondaGpsService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        shadowOf(locationManager).simulateLocation(fix(-34.601, -58.381, 10_000))
        shadowOf(locationManager).simulateLocation(fix(-34.602, -58.382, 20_000))
        // Runs queued main-looper work so the simulated fixes reach the service before detener.
        shadowOf(Looper.getMainLooper()).idle()
        val puntos = RondaGpsService.detener(app)

        // The start coordinate given to iniciar comes back as the first point, so only the later
        // two points carry fix times.
        assertEquals(listOf(-34.600, -34.601, -34.602), puntos.map { it.lat })
        assertEquals(listOf(10_000L, 20_000L), puntos.drop(1).map { it.timestamp })
        assertFalse(RondaGpsService.activo)
    }

    @Test
    fun theAlertStartsAWhatsAppChatWithTheNumberAndMessage() {
        val contactos = listOf(
            Contacto("1", "EMAIL", "Jefe", "jefe@example.com"),
            Contacto("2", "TELEFONO", "Supervisor", "+54 9 11 5555-0000")
        )
        // The EMAIL contact comes first, yet the chat must go to the TELEFONO number reduced to
        // its digits: "+54 9 11 5555-0000" becomes 5491155550000.
        enviarAlertaGuardia(app, mutableStateOf(contactos), "Caída detectada")

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("wa.me", intent.data!!.host)
        assertEquals("/5491155550000", intent.data!!.path)
        // getQueryParameter decodes the URL-encoded text, so the accented reason is compared as
        // plain text.
        assertTrue(intent.data!!.getQueryParameter("text")!!.contains("Motivo: Caída detectada"))
    }
}
