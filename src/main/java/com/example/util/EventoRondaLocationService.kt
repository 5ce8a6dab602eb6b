package com.example.util

import android.content.Context
import org.json.JSONObject

/**
 * Where each patrol round started and ended (recorded by [RondaGpsService]), kept on the device.
 * Their street address is looked up later, once there is a network.
 */
object EventoRondaLocationService {
    const val INICIO_RONDA = "INICIO_RONDA"
    const val FIN_RONDA = "FIN_RONDA"

    private val registro = RegistroUbicaciones("evento_ronda_location_prefs")

    fun registrarEvento(context: Context, rondaId: Long, evento: String, lat: Double, lng: Double, timestamp: Long) {
        registro.agregar(
            context,
            JSONObject().put("rondaId", rondaId).put("evento", evento).put("lat", lat).put("lng", lng).put("timestamp", timestamp)
        )
    }

    /** Reverse-geocodes the round events that have no address yet. */
    suspend fun procesarGeocodificacionEventosPendientes(context: Context) {
        registro.geocodificarPendientes(context)
    }
}
