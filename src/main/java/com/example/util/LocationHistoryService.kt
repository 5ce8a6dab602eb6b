package com.example.util

import android.content.Context
import android.location.Geocoder
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.Locale
import java.util.UUID

/**
 * The device's periodic GPS fixes (each [CompanyLocationManager.checkLocation]), kept on the device.
 * Their street address is looked up later, once there is a network.
 */
object LocationHistoryService {
    private val registro = RegistroUbicaciones("location_history_prefs")

    fun registrarPosicion(context: Context, lat: Double, lng: Double, timestamp: Long) {
        registro.agregar(context, JSONObject().put("lat", lat).put("lng", lng).put("timestamp", timestamp))
    }

    /** Reverse-geocodes the fixes that have no address yet. */
    suspend fun procesarGeocodificacionPendientes(context: Context) {
        registro.geocodificarPendientes(context)
    }
}

/**
 * A list of positions in a private preferences file (the newest [MAX_REGISTROS]). A position without
 * "direccion" is pending: [geocodificarPendientes] fills it with android.location.Geocoder.
 */
internal class RegistroUbicaciones(private val prefsName: String) {

    @Synchronized
    fun agregar(context: Context, registro: JSONObject) {
        val lista = leer(context)
        lista.put(registro.put("id", UUID.randomUUID().toString()))
        val desde = (lista.length() - MAX_REGISTROS).coerceAtLeast(0)
        escribir(context, JSONArray((desde until lista.length()).map { lista.getJSONObject(it) }))
    }

    suspend fun geocodificarPendientes(context: Context) = withContext(Dispatchers.IO) {
        if (!Geocoder.isPresent()) return@withContext
        val pendientes = synchronized(this@RegistroUbicaciones) { leer(context) }.let { lista ->
            (0 until lista.length()).map { lista.getJSONObject(it) }.filter { !it.has("direccion") }
        }
        if (pendientes.isEmpty()) return@withContext
        val geocoder = Geocoder(context, Locale.getDefault())
        val direcciones = mutableMapOf<String, String>()
        for (registro in pendientes) {
            try {
                @Suppress("DEPRECATION")
                val address = geocoder.getFromLocation(registro.getDouble("lat"), registro.getDouble("lng"), 1)?.firstOrNull()
                // A position with no address known is marked with "" so it isn't asked again.
                direcciones[registro.getString("id")] = address?.getAddressLine(0)
                    ?: listOfNotNull(address?.thoroughfare, address?.subThoroughfare, address?.locality).joinToString(" ")
            } catch (e: IOException) {
                // No network or service: the rest stays pending for the next pass.
                Log.w("Geocodificacion", "Geocoder sin servicio: ${e.message}")
                break
            } catch (e: IllegalArgumentException) {
                direcciones[registro.getString("id")] = ""
            }
        }
        synchronized(this@RegistroUbicaciones) {
            val lista = leer(context)
            for (i in 0 until lista.length()) {
                val registro = lista.getJSONObject(i)
                direcciones[registro.optString("id")]?.let { registro.put("direccion", it) }
            }
            escribir(context, lista)
        }
    }

    private fun leer(context: Context): JSONArray = try {
        JSONArray(prefs(context).getString(KEY_REGISTROS, "[]") ?: "[]")
    } catch (e: Exception) {
        JSONArray()
    }

    private fun escribir(context: Context, lista: JSONArray) {
        prefs(context).edit().putString(KEY_REGISTROS, lista.toString()).apply()
    }

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    private companion object {
        const val KEY_REGISTROS = "registros_json"
        const val MAX_REGISTROS = 500
    }
}
