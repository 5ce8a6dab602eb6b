/*
 * Keeps a geofence status from the latest device position and a company zone derived from the
 * control points. On creation, a coroutine collects the points (the injected flow or the DAO's),
 * rebuilds the zone and republishes the status. Positions come from one-shot checks
 * (checkLocation) or a continuous listener (startContinuousUpdates). Both go through actualizar,
 * which stores the fix and calls publicar to recompute status and isInsideCompany. The restriction
 * flag is stored in SharedPreferences and read back on construction.
 */
package com.example.util

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.example.data.AppDatabase
import com.example.data.PuntoControlEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Compares the device's position (LocationManager) with the company's area. The area is the one the
 * site's control points (puntos_control) span: their centre, out to the farthest point plus
 * [MARGEN_METROS]. Points left at 0,0 (no coordinates) don't count.
 */
class CompanyLocationManager(
    context: Context,
    scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    puntosControl: Flow<List<PuntoControlEntity>>? = null
) {
    private val appContext = context.applicationContext
    /**
     * A null LocationManager makes checkLocation and startContinuousUpdates return at once,
     * leaving the status unchanged.
     */
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    private val prefs = appContext.getSharedPreferences("company_location_prefs", Context.MODE_PRIVATE)

    private class ZonaEmpresa(val lat: Double, val lng: Double, val radioMetros: Float)

    @Volatile
    private var zonaEmpresa: ZonaEmpresa? = null
    /**
     * Kept so that publicar can re-test the last fix whenever the zone changes, even if no new
     * position arrives.
     */
    private var ultimaPosicion: Location? = null
    /**
     * Time of the last fix sent to the history; a last-known fix reported again with the same time
     * is not recorded twice.
     */
    private var ultimoRegistro = 0L
    /**
     * At most one listener is registered; null means the position is not being followed.
     */
    private var listenerContinuo: LocationListener? = null

    private val _status = MutableStateFlow(GeofenceStatus(restrictionEnabled = prefs.getBoolean(KEY_RESTRICCION, false)))
    val status: StateFlow<GeofenceStatus> = _status.asStateFlow()

    /**
     * null means "unknown": there is no fix yet or no zone, because no point has coordinates.
     */
    private val _isInsideCompany = MutableStateFlow<Boolean?>(null)
    val isInsideCompany: StateFlow<Boolean?> = _isInsideCompany.asStateFlow()

    init {
        // Each emission replaces the zone and republishes. An exception ends the collection, is
        // logged, and leaves the last zone in place.
        scope.launch {
            try {
                (puntosControl ?: AppDatabase.getDatabase(appContext).puntoControlDao().getAllPuntos()).collect { puntos ->
                    zonaEmpresa = calcularZona(puntos)
                    publicar()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Sin puntos de control para ubicar la empresa: ${e.message}")
            }
        }
    }

    /**
     * Takes the newest position the device has now and updates [status] before returning; the fix is
     * kept in [LocationHistoryService]. A fresh fix is also asked for and updates [status] when it comes.
     */
    fun checkLocation() {
        val lm = locationManager ?: return
        try {
            val proveedores = lm.getProviders(true)
            // The newest of each enabled provider's last-known fix, by time; it may be old, which
            // is why a fresh fix is also requested.
            val mejor = proveedores.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (mejor != null) actualizar(mejor, registrar = true)
            // GPS is preferred and network is the fallback; any other provider is never asked for
            // a fresh fix.
            val proveedor = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull { it in proveedores }
            if (proveedor != null) {
                // The answer arrives later on the main thread; a null fix is ignored. Without a
                // cancellation signal, the request cannot be cancelled.
                LocationManagerCompat.getCurrentLocation(lm, proveedor, null as CancellationSignal?, ContextCompat.getMainExecutor(appContext)) { loc ->
                    if (loc != null) actualizar(loc, registrar = true)
                }
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "Sin permiso de ubicación: ${e.message}")
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Proveedor de ubicación no disponible: ${e.message}")
        }
    }

    /**
     * Holds the same lock as publicar, so the two read-copy-write updates of _status cannot
     * overwrite each other.
     */
    @Synchronized
    fun setRestrictionEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_RESTRICCION, enabled).apply()
        _status.value = _status.value.copy(restrictionEnabled = enabled)
    }

    /** Follows the position (GPS, else network) until [stopContinuousUpdates]; callback gets each new status. */
    fun startContinuousUpdates(callback: (GeofenceStatus) -> Unit) {
        val lm = locationManager ?: return
        // Removes any earlier listener first, so repeated starts never leave two registered.
        stopContinuousUpdates()
        // Continuous fixes pass registrar = false, so only fixes from checkLocation are written to
        // the history.
        val listener = LocationListener { loc ->
            actualizar(loc, registrar = false)
            callback(_status.value)
        }
        try {
            val proveedores = lm.getProviders(true)
            // Without GPS or network, the method returns with no listener stored.
            val proveedor = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull { it in proveedores } ?: return
            // Updates come at most every 10 s and only after a 5 m move, on the main looper.
            lm.requestLocationUpdates(proveedor, INTERVALO_MS, DISTANCIA_MINIMA_METROS, listener, Looper.getMainLooper())
            listenerContinuo = listener
        } catch (e: SecurityException) {
            Log.w(TAG, "Sin permiso de ubicación: ${e.message}")
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Proveedor de ubicación no disponible: ${e.message}")
        }
    }

    fun stopContinuousUpdates() {
        val listener = listenerContinuo ?: return
        // Cleared before removal, so a second stop call is a no-op.
        listenerContinuo = null
        locationManager?.removeUpdates(listener)
    }

    @Synchronized
    private fun actualizar(loc: Location, registrar: Boolean) {
        ultimaPosicion = loc
        if (registrar && loc.time != ultimoRegistro) {
            ultimoRegistro = loc.time
            LocationHistoryService.registrarPosicion(appContext, loc.latitude, loc.longitude, loc.time)
        }
        publicar()
    }

    @Synchronized
    private fun publicar() {
        val loc = ultimaPosicion
        val zona = zonaEmpresa
        // Inside means within the radius, inclusive; if the fix or the zone is missing, the result
        // is null. With a 230 m radius, a fix exactly 230 m away counts as inside.
        val dentro = if (loc != null && zona != null) {
            val distancia = FloatArray(1)
            Location.distanceBetween(loc.latitude, loc.longitude, zona.lat, zona.lng, distancia)
            distancia[0] <= zona.radioMetros
        } else null
        // copy keeps restrictionEnabled and changes only the position and the inside/outside
        // result.
        _status.value = _status.value.copy(currentLat = loc?.latitude, currentLng = loc?.longitude, isInsideCompany = dentro)
        _isInsideCompany.value = dentro
    }

    private fun calcularZona(puntos: List<PuntoControlEntity>): ZonaEmpresa? {
        // A point is dropped only when both coordinates are exactly 0.0.
        val conCoordenadas = puntos.filter { it.latitud != 0.0 || it.longitud != 0.0 }
        if (conCoordenadas.isEmpty()) return null
        // The centre is the plain average of latitudes and of longitudes. With points 40 m and 80
        // m from it, the radius is 80 + 150 = 230 m; a single point gives 150 m.
        val lat = conCoordenadas.map { it.latitud }.average()
        val lng = conCoordenadas.map { it.longitud }.average()
        val distancia = FloatArray(1)
        // One FloatArray is reused for every distance; maxOf keeps the farthest point.
        val radio = conCoordenadas.maxOf {
            Location.distanceBetween(lat, lng, it.latitud, it.longitud, distancia)
            distancia[0]
        }
        return ZonaEmpresa(lat, lng, radio + MARGEN_METROS)
    }

    private companion object {
        const val TAG = "CompanyLocation"
        const val KEY_RESTRICCION = "restriccion_geocerca"
        const val MARGEN_METROS = 150f
        const val INTERVALO_MS = 10_000L
        const val DISTANCIA_MINIMA_METROS = 5f
    }
}
