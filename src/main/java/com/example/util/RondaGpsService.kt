package com.example.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import java.io.File

/** One point of a round's track. */
data class PuntoRecorrido(val lat: Double, val lng: Double, val timestamp: Long)

/**
 * Foreground service that records the round's GPS track while the round runs. Each fix LocationManager
 * gives is appended to a file of the round (ronda_gps_<id>.csv), so a restarted app keeps adding to the
 * same track; [detener] stops the service and hands the track back.
 */
class RondaGpsService : Service() {
    private var locationManager: LocationManager? = null

    private val listener = LocationListener { loc -> registrarPunto(this, loc) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val tipo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0
        try {
            ServiceCompat.startForeground(this, NOTIFICACION_ID, crearNotificacion(this), tipo)
        } catch (e: Exception) {
            // Android 14 refuses a location foreground service without the location permission.
            Log.w(TAG, "No se pudo pasar a primer plano: ${e.message}")
        }
        if (locationManager == null) {
            val lm = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            try {
                val proveedores = lm?.getProviders(true).orEmpty()
                val proveedor = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull { it in proveedores }
                if (lm != null && proveedor != null) {
                    lm.requestLocationUpdates(proveedor, INTERVALO_MS, DISTANCIA_MINIMA_METROS, listener, Looper.getMainLooper())
                    locationManager = lm
                } else {
                    Log.w(TAG, "Ubicación desactivada: la ronda sigue sin recorrido GPS")
                }
            } catch (e: SecurityException) {
                Log.w(TAG, "Sin permiso de ubicación: ${e.message}")
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        locationManager?.removeUpdates(listener)
        locationManager = null
        super.onDestroy()
    }

    companion object {
        private const val TAG = "RondaGpsService"
        private const val CANAL_ID = "ronda_gps"
        private const val NOTIFICACION_ID = 4101
        private const val INTERVALO_MS = 5_000L
        private const val DISTANCIA_MINIMA_METROS = 5f
        private const val PREFIJO_ARCHIVO = "ronda_gps_"

        @Volatile
        var activo = false
            private set

        @Volatile
        var ultimaLat: Double? = null
            private set

        @Volatile
        var ultimaLng: Double? = null
            private set

        private var rondaId = 0L
        private var guardiaNombre = ""
        private var sector = ""
        private var horaInicio = ""
        private var checkpointsTotales = 0
        private var verificados = 0

        /**
         * Starts (or, for the same round after an app restart, resumes) the round's track. The start
         * position, unless it is 0,0 (unknown), is the track's first point and the round's start event.
         */
        fun iniciar(
            context: Context,
            rondaId: Long,
            guardiaNombre: String,
            sector: String,
            horaInicio: String,
            checkpointsTotales: Int,
            latInicio: Double,
            lngInicio: Double
        ) {
            val appContext = context.applicationContext
            this.rondaId = rondaId
            this.guardiaNombre = guardiaNombre
            this.sector = sector
            this.horaInicio = horaInicio
            this.checkpointsTotales = checkpointsTotales
            this.verificados = 0
            ultimaLat = null
            ultimaLng = null
            val archivo = archivo(appContext, rondaId)
            if (!archivo.exists()) {
                // A new round: tracks left by rounds that never ended are dropped.
                appContext.filesDir.listFiles { f -> f.name.startsWith(PREFIJO_ARCHIVO) }?.forEach { it.delete() }
                archivo.writeText("")
                if (latInicio != 0.0 || lngInicio != 0.0) {
                    val ahora = System.currentTimeMillis()
                    agregarPunto(archivo, PuntoRecorrido(latInicio, lngInicio, ahora))
                    EventoRondaLocationService.registrarEvento(appContext, rondaId, EventoRondaLocationService.INICIO_RONDA, latInicio, lngInicio, ahora)
                }
            }
            leerPuntos(archivo).lastOrNull()?.let { ultimaLat = it.lat; ultimaLng = it.lng }
            activo = true
            try {
                ContextCompat.startForegroundService(appContext, Intent(appContext, RondaGpsService::class.java))
            } catch (e: IllegalStateException) {
                // Android 12+ refuses to start it while the app is in the background.
                Log.w(TAG, "No se pudo iniciar el servicio GPS de la ronda: ${e.message}")
            }
        }

        /** Shows the new count of verified checkpoints in the service's notification. */
        fun actualizarVerificados(context: Context, cantidad: Int) {
            verificados = cantidad
            if (!activo) return
            try {
                NotificationManagerCompat.from(context).notify(NOTIFICACION_ID, crearNotificacion(context.applicationContext))
            } catch (e: SecurityException) {
                Log.w(TAG, "Sin permiso de notificaciones: ${e.message}")
            }
        }

        /**
         * Stops the service and returns the round's track, oldest first. The last position is the round's
         * end event.
         */
        fun detener(context: Context): List<PuntoRecorrido> {
            val appContext = context.applicationContext
            appContext.stopService(Intent(appContext, RondaGpsService::class.java))
            activo = false
            val archivo = archivo(appContext, rondaId)
            val puntos = synchronized(this) { leerPuntos(archivo).also { archivo.delete() } }
            puntos.lastOrNull()?.let {
                EventoRondaLocationService.registrarEvento(appContext, rondaId, EventoRondaLocationService.FIN_RONDA, it.lat, it.lng, System.currentTimeMillis())
            }
            return puntos
        }

        private fun registrarPunto(context: Context, loc: Location) {
            ultimaLat = loc.latitude
            ultimaLng = loc.longitude
            agregarPunto(archivo(context, rondaId), PuntoRecorrido(loc.latitude, loc.longitude, loc.time))
        }

        @Synchronized
        private fun agregarPunto(archivo: File, punto: PuntoRecorrido) {
            archivo.appendText("${punto.lat},${punto.lng},${punto.timestamp}\n")
        }

        private fun leerPuntos(archivo: File): List<PuntoRecorrido> {
            if (!archivo.exists()) return emptyList()
            return archivo.readLines().mapNotNull { linea ->
                val partes = linea.split(",")
                val lat = partes.getOrNull(0)?.toDoubleOrNull()
                val lng = partes.getOrNull(1)?.toDoubleOrNull()
                val timestamp = partes.getOrNull(2)?.toLongOrNull()
                if (lat != null && lng != null && timestamp != null) PuntoRecorrido(lat, lng, timestamp) else null
            }
        }

        private fun archivo(context: Context, rondaId: Long) = File(context.filesDir, "$PREFIJO_ARCHIVO$rondaId.csv")

        private fun crearNotificacion(context: Context): Notification {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel(CANAL_ID) == null) {
                manager.createNotificationChannel(NotificationChannel(CANAL_ID, "Ronda en curso", NotificationManager.IMPORTANCE_LOW))
            }
            return NotificationCompat.Builder(context, CANAL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("Ronda en curso - $sector")
                .setContentText("$guardiaNombre · inicio $horaInicio · puntos $verificados/$checkpointsTotales")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build()
        }
    }
}
