/*
 * Uploads one novedad to the Firestore novedades collection, first through the service's SDK
 * instance and then, if that instance is absent, throws or reports failure, through a REST PATCH
 * over the service's OkHttp client. The SDK write is bridged into the coroutine by
 * suspendCancellableCoroutine, and the UploadNovedad success and failure listeners resume it with
 * true or false. Either path records the sync time on the service only after a confirmed write.
 * The caller gets a success flag with a message.
 */
package com.example.data

import android.util.Log
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class NovedadUploadTask(
    private val novedad: NovedadEntity,
    private val service: BaseFirestoreSyncService
) {
    /**
     * Returns true with a message naming the document on the first confirmed write, and otherwise
     * false with the HTTP status or the error text.
     */
    suspend fun upload(): Pair<Boolean, String> {
        // Both paths write the same document, e.g. fecha 10/03/2025 and id 7 give nov_10-03-2025_7,
        // so a retry overwrites rather than duplicates. A slash would split the id into path segments.
        val docId = "nov_${novedad.fecha.replace('/', '-')}_${novedad.id}"
        // 1. Escritura por SDK de Firestore
        val defaultInstance = service.getFirestoreInstance()
        if (defaultInstance != null) {
            try {
                val docData = hashMapOf(
                    "id" to novedad.id,
                    "fecha" to novedad.fecha,
                    "hora" to novedad.hora,
                    "tipo" to novedad.tipo,
                    "titulo" to novedad.titulo.trim(),
                    "detalle" to novedad.detalle.trim(),
                    "guardiaResponsable" to novedad.guardiaResponsable,
                    "prioridad" to novedad.prioridad,
                    "createdAt" to novedad.createdAt,
                    "syncedAt" to System.currentTimeMillis(),
                    "origen" to "Centinela Demo"
                )
                // Suspends until one listener resumes it, and the listeners check isActive, so a
                // result that arrives after cancellation is dropped.
                val sdkSuccess = suspendCancellableCoroutine<Boolean> { cont ->
                    defaultInstance.collection("novedades")
                        .document(docId)
                        .set(docData, SetOptions.merge())
                        .addOnSuccessListener(SuccessListenerAdapter(UploadNovedadSuccessListener(cont)))
                        .addOnFailureListener(UploadNovedadFailureListener(cont))
                }
                if (sdkSuccess) {
                    service.setLastSyncTimestamp(System.currentTimeMillis())
                    return Pair(true, "Novedad guardada en Firestore ($docId)")
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled caller stops here instead of falling
                // through to the REST request.
                if (e is CancellationException) throw e
                Log.w("FirestoreSyncService", "Excepción SDK subiendo novedad: ${e.message}")
            }
        }
        // 2. Fallback a REST PATCH
        return try {
            val projId = service.getProjectId().ifBlank { "YOUR_FIREBASE_PROJECT_ID" }
            // The API key is appended as a query parameter only when it is not blank, trimmed of
            // surrounding whitespace.
            val restUrl = "https://firestore.googleapis.com/v1/projects/$projId/databases/(default)/documents/novedades/$docId" + if (service.getApiKey().isNotBlank()) "?key=${service.getApiKey().trim()}" else ""
            // The REST API needs each field wrapped in a typed value object, so numbers go as
            // integerValue and text as stringValue.
            val fields = JSONObject()
                .put("id", JSONObject().put("integerValue", novedad.id))
                .put("fecha", JSONObject().put("stringValue", novedad.fecha))
                .put("hora", JSONObject().put("stringValue", novedad.hora))
                .put("tipo", JSONObject().put("stringValue", novedad.tipo))
                .put("titulo", JSONObject().put("stringValue", novedad.titulo))
                .put("detalle", JSONObject().put("stringValue", novedad.detalle))
                .put("guardiaResponsable", JSONObject().put("stringValue", novedad.guardiaResponsable))
                .put("prioridad", JSONObject().put("stringValue", novedad.prioridad))
                .put("createdAt", JSONObject().put("integerValue", novedad.createdAt))
                .put("syncedAt", JSONObject().put("integerValue", System.currentTimeMillis()))

            val docPayload = JSONObject().put("fields", fields)
            val body = docPayload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            // The update mask lists the fields sent, so PATCH keeps the document's other fields, as merge() does.
            val req = Request.Builder().url(conMascara(restUrl, fields)).patch(body).build()
            // execute() blocks, so the calling thread waits here until the server answers or the
            // call throws.
            val resp = service.httpClient.newCall(req).execute()
            // Only the status is read, so the response is closed at once and its connection freed.
            resp.close()
            // isSuccessful covers 2xx codes, and any other status, such as 403, returns false with
            // that code.
            if (resp.isSuccessful) {
                service.setLastSyncTimestamp(System.currentTimeMillis())
                Pair(true, "Novedad persistida en Firestore REST ($docId)")
            } else {
                Pair(false, "Firestore HTTP ${resp.code}")
            }
        } catch (e: Exception) {
            // Any exception from building or sending the request ends here, with a fixed text when
            // the exception has no message.
            Pair(false, "Error de red: ${e.localizedMessage ?: "Fallo de conexión"}")
        }
    }
}
