/*
 * Publishes the live state of one patrol round as a Firestore document keyed by the round id, and
 * returns a success flag with a message. It tries the SDK write first. When no SDK instance is
 * available, the write reports failure, or it throws, the same data is sent as a REST PATCH
 * instead. Both paths run on the IO dispatcher, so the blocking HTTP call never runs on the
 * caller's thread.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlin.coroutines.resume

class FirestoreSyncService(context: Context) : BaseFirestoreSyncService(context) {

    /**
     * Envío de ronda activa en vivo: primero por el SDK de Firestore y, si no se pudo, por la API REST.
     */
    suspend fun uploadRondaLive(
        rondaId: Long,
        guardia: String,
        sector: String,
        estado: String,
        lat: Double,
        lng: Double,
        horaInicio: String,
        puntosVerificados: Int,
        totalPuntos: Int
    ): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // The document id prefixes the numeric id, so rondaId 42 becomes "ronda_42" in both the
        // SDK path and the REST path.
        val rondaIdStr = "ronda_$rondaId"
        val firestore = getFirestoreInstance()
        // With no SDK instance, the code goes straight to the REST path.
        if (firestore != null) {
            try {
                val data = hashMapOf(
                    "id" to rondaIdStr,
                    "guardia" to guardia,
                    "sector" to sector,
                    "estado" to estado,
                    "lat" to lat,
                    "lng" to lng,
                    "horaInicio" to horaInicio,
                    "puntosVerificados" to puntosVerificados,
                    "totalPuntos" to totalPuntos,
                    "updatedAt" to System.currentTimeMillis(),
                    "origen" to "Acme Guard Demo"
                )
                // Suspends until one of the task listeners resumes it, so a failed write yields
                // false instead of throwing.
                val success = suspendCancellableCoroutine<Boolean> { cont ->
                    firestore.collection("rondas_live").document(rondaIdStr)
                        .set(data, SetOptions.merge())
                        .addOnSuccessListener { cont.resume(true) }
                        .addOnFailureListener { cont.resume(false) }
                }
                // A false result is not returned, and control falls through to the REST attempt.
                if (success) {
                    return@withContext Pair(true, "Ronda en vivo actualizada ($rondaIdStr)")
                }
            } catch (e: Exception) {
                // Rethrowing keeps coroutine cancellation working instead of logging it as an
                // upload error.
                if (e is CancellationException) throw e
                Log.w("FirestoreSyncService", "Excepción SDK subiendo ronda en vivo: ${e.message}")
            }
        }

        try {
            val pId = getProjectId()
            val key = getApiKey()
            // When an API key is present, it is trimmed and appended as the key query parameter.
            val url = "https://firestore.googleapis.com/v1/projects/${pId.ifBlank { "your-project-id" }}/databases/(default)/documents/rondas_live/$rondaIdStr${if (key.isNotBlank()) "?key=${key.trim()}" else ""}"

            // Each value is wrapped in a Firestore typed-value object, and unlike the SDK map,
            // origen is not sent here.
            val fields = JSONObject().apply {
                put("id", JSONObject().put("stringValue", rondaIdStr))
                put("guardia", JSONObject().put("stringValue", guardia))
                put("sector", JSONObject().put("stringValue", sector))
                put("estado", JSONObject().put("stringValue", estado))
                put("lat", JSONObject().put("doubleValue", lat))
                put("lng", JSONObject().put("doubleValue", lng))
                put("horaInicio", JSONObject().put("stringValue", horaInicio))
                put("puntosVerificados", JSONObject().put("integerValue", puntosVerificados))
                put("totalPuntos", JSONObject().put("integerValue", totalPuntos))
                // The timestamp is read again here, so it can differ from the one in the SDK map
                // when both paths run.
                put("updatedAt", JSONObject().put("integerValue", System.currentTimeMillis()))
            }

            val docPayload = JSONObject().put("fields", fields)
            val requestBody = docPayload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            // The update mask lists the fields sent, so PATCH keeps the document's other fields (origen), as merge() does.
            val request = Request.Builder().url(conMascara(url, fields)).patch(requestBody).build()
            // execute blocks the thread until the response arrives, which is why the whole
            // function runs on Dispatchers.IO.
            val response = httpClient.newCall(request).execute()
            // Only the status is read, so the response is closed at once and its connection freed.
            response.close()

            // isSuccessful covers status codes 200 to 299, and any other code is reported in the
            // message.
            if (response.isSuccessful) {
                Pair(true, "Ronda en vivo persistida en Firestore REST ($rondaIdStr)")
            } else {
                Pair(false, "Firestore HTTP ${response.code}")
            }
        } catch (e: Exception) {
            // Network and JSON exceptions become a false result carrying the exception message, or
            // a fixed text when the message is null.
            Pair(false, "Error de red: ${e.localizedMessage ?: "Fallo de conexión"}")
        }
    }

}
