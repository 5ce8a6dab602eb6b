package com.example.data

import android.util.Log
import com.google.firebase.firestore.SetOptions
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Returns a success flag and a message. The Firestore SDK is tried first; REST is used when the
 * SDK instance is null, reports failure or throws.
 */
suspend fun FirestoreSyncService.uploadPersonalMovement(movement: PersonalMovementEntity): Pair<Boolean, String> {
    // Documento en la colección 'personal_movements' con identificador compuesto por fecha, id y tipo
    // lowercase() ignores the device locale, so the id stays the same everywhere. For example, id
    // 42 with tipo "ENTRADA" on 10/03/2025 gives "mov_10-03-2025_42_entrada", and repeating the
    // upload targets that same document. A slash would split the id into path segments.
    val tipoNorm = movement.tipo.lowercase()
    val documentId = "mov_${movement.fecha.replace('/', '-')}_${movement.id}_$tipoNorm"

    // Si tenemos el SDK conectado, usamos el SDK para subir
    firestoreInstance?.let { fs ->
        try {
            val data = hashMapOf(
                "id" to movement.id,
                "fecha" to movement.fecha,
                "hora" to movement.hora,
                "tipo" to movement.tipo,
                "nombreCompleto" to movement.nombreCompleto.trim(),
                "documentoLegajo" to movement.documentoLegajo.trim(),
                "empresaSector" to movement.empresaSector.trim(),
                "vehiculoPatente" to movement.vehiculoPatente.trim().uppercase(),
                "observaciones" to movement.observaciones.trim(),
                "guardiaResponsable" to movement.guardiaResponsable,
                "esControlExterno" to movement.esControlExterno,
                "createdAt" to movement.createdAt,
                "syncedAt" to System.currentTimeMillis(),
                "origen" to "SISTEM N.A.D. Seguridad"
            )

            // Suspende hasta que la tarea de Firestore informe éxito o fallo
            val success = suspendCancellableCoroutine<Boolean> { cont ->
                fs.collection("personal_movements")
                    .document(documentId)
                    .set(data, SetOptions.merge())
                    .addOnSuccessListener {
                        // The isActive check skips a continuation that was already cancelled or
                        // resumed.
                        if (cont.isActive) cont.resume(true)
                    }
                    .addOnFailureListener { e ->
                        Log.w("FirestoreSyncService", "Fallo SDK subiendo movimiento: ${e.message}")
                        if (cont.isActive) cont.resume(false)
                    }
            }

            // A false result falls through to the REST attempt below.
            if (success) {
                lastSyncTimestamp = System.currentTimeMillis()
                return Pair(true, "Movimiento guardado en Firestore ($documentId)")
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w("FirestoreSyncService", "Excepción SDK subiendo movimiento: ${e.message}")
        }
    }

    // FALLBACK: HTTP REST (PATCH a Firestore vía https)
    return try {
        val projId = if (projectId.isNotBlank()) projectId else "your-firebase-project-id"
        val key = apiKey.trim()
        
        // documentId goes into the path unescaped, so tipo must not contain '/' or '?'.
        val url = "https://firestore.googleapis.com/v1/projects/$projId/databases/(default)/documents/personal_movements/$documentId" +
                if (key.isNotBlank()) "?key=$key" else ""

        // Cuerpo JSON en el formato que exige la API REST de Google Firestore
        val fieldsJson = JSONObject().apply {
            // Unlike the SDK path, text fields are sent as stored, without trim, uppercase or
            // 'origen'.
            put("id", JSONObject().put("integerValue", movement.id))
            put("fecha", JSONObject().put("stringValue", movement.fecha))
            put("hora", JSONObject().put("stringValue", movement.hora))
            put("tipo", JSONObject().put("stringValue", movement.tipo))
            put("nombreCompleto", JSONObject().put("stringValue", movement.nombreCompleto))
            put("documentoLegajo", JSONObject().put("stringValue", movement.documentoLegajo))
            put("empresaSector", JSONObject().put("stringValue", movement.empresaSector))
            put("vehiculoPatente", JSONObject().put("stringValue", movement.vehiculoPatente))
            put("observaciones", JSONObject().put("stringValue", movement.observaciones))
            put("guardiaResponsable", JSONObject().put("stringValue", movement.guardiaResponsable))
            put("esControlExterno", JSONObject().put("booleanValue", movement.esControlExterno))
            put("createdAt", JSONObject().put("integerValue", movement.createdAt))
            put("syncedAt", JSONObject().put("integerValue", System.currentTimeMillis()))
        }

        val payload = JSONObject().put("fields", fieldsJson)
        val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        // The update mask lists the fields sent, so PATCH keeps the document's other fields, as merge() does.
        val request = Request.Builder()
            .url(conMascara(url, fieldsJson))
            .patch(body)
            .build()

        // execute() blocks the calling thread, and network errors land in the catch below. Any
        // non-2xx reply returns false with its status code.
        val response = httpClient.newCall(request).execute()
        // Only the status is read, so the response is closed at once and its connection freed.
        response.close()
        if (response.isSuccessful) {
            lastSyncTimestamp = System.currentTimeMillis()
            Pair(true, "Movimiento persistido en Firestore REST ($documentId)")
        } else {
            Pair(false, "Firestore HTTP ${response.code}")
        }
    } catch (e: Exception) {
        // localizedMessage can be null, hence the fixed text.
        Pair(false, "Error de red: ${e.localizedMessage ?: "Fallo de conexión"}")
    }
}
