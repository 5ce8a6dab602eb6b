/*
 * Keeps Firestore connection settings in a private SharedPreferences file and uses them to upload,
 * delete, read and test remito documents; novedad uploads are handed to NovedadUploadTask with
 * this service. Each network method runs on Dispatchers.IO and first tries the SDK instance from
 * firestoreInstance, suspending on its task through listener adapter classes. When there is no
 * instance, or when the task resolves to false or null or throws anything but a cancellation, the
 * method falls through to rest(), which builds a REST URL from projectId and apiKey. remitoDocId
 * gives both paths the same document id. restFields and plainValue convert between plain maps and
 * REST typed-value JSON.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Firestore settings (kept in SharedPreferences) and the remito and novedad writes. Each call tries
 * the Firestore SDK first and falls back to the REST API when there is no SDK instance or it fails.
 * Settings are readable both as properties and as getX() calls, as the callers use both.
 */
open class BaseFirestoreSyncService(context: Context) {

    /**
     * Holds the keys project_id, api_key, collection_name and last_sync_timestamp; each setter
     * writes with apply(), so the value is readable at once while the disk write happens later.
     */
    private val prefs = context.getSharedPreferences("firestore_sync_prefs", Context.MODE_PRIVATE)

    /**
     * A single client is shared by every REST call; each timeout phase is capped at 20 seconds.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()

    var projectId: String
        @JvmName("projectIdSetting") get() = prefs.getString("project_id", "") ?: ""
        set(value) = prefs.edit().putString("project_id", value.trim()).apply()

    fun getProjectId(): String = projectId

    var apiKey: String
        @JvmName("apiKeySetting") get() = prefs.getString("api_key", "") ?: ""
        set(value) = prefs.edit().putString("api_key", value.trim()).apply()

    fun getApiKey(): String = apiKey

    /**
     * The setter trims the value and stores "remitos" when the result is blank, so "   " becomes
     * "remitos"; the getter falls back to the same default.
     */
    var collectionName: String
        get() = prefs.getString("collection_name", "remitos") ?: "remitos"
        set(value) = prefs.edit().putString("collection_name", value.trim().ifBlank { "remitos" }).apply()

    /**
     * Reads 0 when nothing has been stored yet.
     */
    var lastSyncTimestamp: Long
        get() = prefs.getLong("last_sync_timestamp", 0L)
        /**
         * Renamed on the JVM so that it does not clash with setLastSyncTimestamp below.
         */
        @JvmName("lastSyncTimestampSetting") set(value) = prefs.edit().putLong("last_sync_timestamp", value).apply()

    fun setLastSyncTimestamp(value: Long) {
        lastSyncTimestamp = value
    }

    /** Firestore counts as set up once it has a project ID. */
    val isEnabled: Boolean
        /**
         * Only the project ID counts here; a blank apiKey still counts as enabled, and rest() then
         * sends no key parameter.
         */
        @JvmName("isEnabledSetting") get() = projectId.isNotBlank()

    fun isEnabled(): Boolean = isEnabled

    /** The SDK instance of the configured project; null when no project is set or the SDK is missing. */
    val firestoreInstance: FirebaseFirestore?
        @JvmName("firestoreInstanceSetting") get() = if (projectId.isBlank()) null else try {
            FirebaseFirestore.getInstance()
        } catch (e: Exception) {
            // Failures are logged and turned into null, so every caller takes the REST path
            // instead of failing.
            Log.w(TAG, "Firestore SDK no disponible: ${e.message}")
            null
        }

    fun getFirestoreInstance(): FirebaseFirestore? = firestoreInstance

    /** One document per remito number, so a second upload of the same remito updates it. */
    private fun remitoDocId(numeroRemito: String) = "rem_" + numeroRemito.trim().replace(Regex("[^A-Za-z0-9_-]"), "_")

    suspend fun uploadRemito(remito: RemitoEntity, guardia: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // The document id comes from the trimmed number with every character outside letters,
        // digits, '_' and '-' replaced, so " A-12/3 " becomes "rem_A-12_3"; two numbers that
        // differ only in such characters share one document.
        val docId = remitoDocId(remito.numeroRemito)
        // The map is typed <String, Any>, so every value must be non-null. patente is uppercased,
        // and syncedAt is the local time of this attempt, not the time of the server write.
        val data = hashMapOf<String, Any>(
            "id" to remito.id,
            "fecha" to remito.fecha,
            "nombre" to remito.nombre.trim(),
            "apellido" to remito.apellido.trim(),
            "patente" to remito.patente.trim().uppercase(),
            "numeroRemito" to remito.numeroRemito.trim(),
            "motivoSalida" to remito.motivoSalida.trim(),
            "fotoPath" to remito.fotoPath,
            "fotosPaths" to remito.fotosPaths,
            "codigoBarras" to remito.codigoBarras,
            "itemInventario" to remito.itemInventario,
            "guardia" to guardia,
            "createdAt" to remito.createdAt,
            "syncedAt" to System.currentTimeMillis()
        )
        // SetOptions.merge() writes only these keys, leaving any other fields already on the
        // document untouched.
        firestoreInstance?.let { fs ->
            try {
                // Suspends until one of the listeners resumes cont. Cancelling the coroutine ends
                // the wait but does not cancel the Firestore task.
                val ok = suspendCancellableCoroutine<Boolean> { cont ->
                    fs.collection(collectionName).document(docId)
                        .set(data, SetOptions.merge())
                        .addOnSuccessListener(SuccessListenerAdapter(RemitoUploadSuccessCallback(cont)))
                        .addOnFailureListener(RemitoUploadFailureListener(cont))
                }
                if (ok) {
                    // The timestamp advances only after a confirmed write, on either path.
                    lastSyncTimestamp = System.currentTimeMillis()
                    return@withContext Pair(true, "Remito guardado en Firestore ($docId)")
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that a cancelled upload stops instead of falling
                // through to REST.
                if (e is CancellationException) throw e
                Log.w(TAG, "Excepción SDK subiendo remito: ${e.message}")
            }
        }
        // The REST fallback writes the same docId. Its lambda runs only on a 2xx response, so a
        // failed call returns rest()'s own false result and message.
        rest("$collectionName/$docId", "PATCH", JSONObject().put("fields", restFields(data))) { _ ->
            lastSyncTimestamp = System.currentTimeMillis()
            Pair(true, "Remito persistido en Firestore REST ($docId)")
        }
    }

    suspend fun deleteRemoteRemito(numeroRemito: String): Boolean = withContext(Dispatchers.IO) {
        val docId = remitoDocId(numeroRemito)
        firestoreInstance?.let { fs ->
            try {
                val ok = suspendCancellableCoroutine<Boolean> { cont ->
                    fs.collection(collectionName).document(docId).delete()
                        .addOnSuccessListener(SuccessListenerAdapter(DeleteRemoteSuccessListener(cont)))
                        .addOnFailureListener(DeleteRemoteFailureListener(cont))
                }
                if (ok) return@withContext true
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "Excepción SDK borrando remito: ${e.message}")
            }
        }
        // Only the success flag is kept; rest()'s error message is dropped.
        rest("$collectionName/$docId", "DELETE", null) { Pair(true, "") }.first
    }

    /** All remitos of the collection; false with an empty list when neither path could read them. */
    suspend fun fetchAllRemoteRemitos(): Pair<Boolean, List<RemitoEntity>> = withContext(Dispatchers.IO) {
        firestoreInstance?.let { fs ->
            try {
                val list = suspendCancellableCoroutine<List<RemitoEntity>?> { cont ->
                    fs.collection(collectionName).get()
                        .addOnSuccessListener(SuccessListenerAdapter(FetchRemitosSuccessListener(this@BaseFirestoreSyncService, cont)))
                        .addOnFailureListener(FetchRemitosFailureListener(cont))
                }
                if (list != null) return@withContext Pair(true, list)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "Excepción SDK leyendo remitos: ${e.message}")
            }
        }
        // Stays empty unless the REST body parses, so a failure returns (false, []).
        var remitos = emptyList<RemitoEntity>()
        // Reads a single page of at most 300 documents; no page token is sent, so documents beyond
        // the first page are not returned.
        val ok = rest("$collectionName?pageSize=300", "GET", null) { body ->
            val docs = JSONObject(body).optJSONArray("documents")
            remitos = (0 until (docs?.length() ?: 0)).mapNotNull { i ->
                val doc = docs!!.getJSONObject(i)
                val fields = doc.optJSONObject("fields") ?: JSONObject()
                // Each REST typed value, such as {"integerValue":"5"}, is turned into a plain
                // Kotlin value before mapping.
                val data = fields.keys().asSequence().associateWith { key -> plainValue(fields.getJSONObject(key)) }
                // The id is the last segment of the document's full resource name. Documents
                // without a usable numeroRemito map to null and mapNotNull drops them.
                mapDocToRemito(doc.getString("name").substringAfterLast('/'), data)
            }
            Pair(true, "")
        }.first
        Pair(ok, remitos)
    }

    suspend fun testConnection(): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // Checked first so that a missing project gives a specific message and neither path is
        // tried.
        if (projectId.isBlank()) return@withContext Pair(false, "Falta el Project ID de Firestore")
        firestoreInstance?.let { fs ->
            try {
                // The SDK test is a write to connection_test/ping, while the REST fallback only
                // reads one document of the collection, so the two paths need different
                // permissions to pass.
                val ok = suspendCancellableCoroutine<Boolean> { cont ->
                    fs.collection("connection_test").document("ping")
                        .set(hashMapOf("timestamp" to System.currentTimeMillis()), SetOptions.merge())
                        .addOnSuccessListener(SuccessListenerAdapter(TestConnectionSuccessListener(cont)))
                        .addOnFailureListener(TestConnectionFailureListener(cont))
                }
                if (ok) return@withContext Pair(true, "Conexión con Firestore exitosa (proyecto $projectId)")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "Excepción SDK probando conexión: ${e.message}")
            }
        }
        rest("$collectionName?pageSize=1", "GET", null) { Pair(true, "Conexión con Firestore REST exitosa (proyecto $projectId)") }
    }

    /**
     * Delegates to NovedadUploadTask, which receives this service and so its settings.
     */
    suspend fun uploadNovedad(novedad: NovedadEntity): Pair<Boolean, String> = NovedadUploadTask(novedad, this).upload()

    /** Maps a document (its id and fields) to a synced remito; null when it has no remito number. */
    fun mapDocToRemito(id: String, data: Map<String, Any>): RemitoEntity? {
        // A missing or blank numeroRemito rejects the whole document.
        val numero = data["numeroRemito"]?.toString()?.takeIf { it.isNotBlank() } ?: return null
        fun text(key: String) = data[key]?.toString() ?: ""
        // Accepts both numbers and numeric strings: 1700 (a Number) and "1700" both give 1700L,
        // while "abc" gives null and the caller's default applies.
        fun number(key: String) = (data[key] as? Number)?.toLong() ?: text(key).toLongOrNull()
        return RemitoEntity(
            fecha = text("fecha"),
            nombre = text("nombre"),
            apellido = text("apellido"),
            patente = text("patente"),
            numeroRemito = numero,
            motivoSalida = text("motivoSalida"),
            fotoPath = text("fotoPath"),
            isSynced = true,
            syncTimestamp = number("syncedAt") ?: 0L,
            createdAt = number("createdAt") ?: System.currentTimeMillis(),
            codigoBarras = text("codigoBarras"),
            itemInventario = text("itemInventario"),
            fotosPaths = text("fotosPaths")
        )
    }

    /** A call to the Firestore REST API under documents/; a non-2xx status or a network error is a failure. */
    private fun rest(path: String, method: String, json: JSONObject?, onSuccess: (String) -> Pair<Boolean, String>): Pair<Boolean, String> {
        // With no project, the call returns before any URL is built or request sent.
        if (projectId.isBlank()) return Pair(false, "Falta el Project ID de Firestore")
        return try {
            // The key is joined with '&' when the path already has a query, so
            // "remitos?pageSize=1" becomes "remitos?pageSize=1&key=…"; a blank key adds nothing.
            val key = apiKey.takeIf { it.isNotBlank() }?.let { (if ('?' in path) "&" else "?") + "key=$it" } ?: ""
            val url = "https://firestore.googleapis.com/v1/projects/$projectId/databases/(default)/documents/$path$key"
            // A null json means no request body, which OkHttp requires for GET.
            val body = json?.toString()?.toRequestBody("application/json; charset=utf-8".toMediaType())
            // use() closes the response whichever branch returns.
            httpClient.newCall(Request.Builder().url(url).method(method, body).build()).execute().use { response ->
                if (response.isSuccessful) onSuccess(response.body?.string() ?: "{}")
                else Pair(false, "Firestore HTTP ${response.code}")
            }
        } catch (e: Exception) {
            // onSuccess runs inside this try, so a JSON parse error in a caller's lambda also ends
            // here and is reported as a network error.
            Pair(false, "Error de red: ${e.localizedMessage ?: "Fallo de conexión"}")
        }
    }

    /**
     * Int and Long go out as strings because REST integerValue is a string-encoded int64. Any
     * other type, such as a list, is sent as its toString() text.
     */
    private fun restFields(data: Map<String, Any>): JSONObject = JSONObject().apply {
        data.forEach { (key, value) ->
            put(key, when (value) {
                is Boolean -> JSONObject().put("booleanValue", value)
                is Int, is Long -> JSONObject().put("integerValue", value.toString())
                is Number -> JSONObject().put("doubleValue", value)
                else -> JSONObject().put("stringValue", value.toString())
            })
        }
    }

    /**
     * The inverse of restFields for the four types it writes. Any other typed value yields
     * optString's "", so an absent stringValue becomes the empty string.
     */
    private fun plainValue(typed: JSONObject): Any = when {
        typed.has("integerValue") -> typed.getString("integerValue").toLong()
        typed.has("doubleValue") -> typed.getDouble("doubleValue")
        typed.has("booleanValue") -> typed.getBoolean("booleanValue")
        else -> typed.optString("stringValue")
    }

    companion object {
        private const val TAG = "FirestoreSyncService"
    }
}

/** [url] with an update mask of the [fields] sent, so a REST PATCH changes only those and keeps the rest, as merge() does. */
internal fun conMascara(url: String, fields: JSONObject): HttpUrl = url.toHttpUrl().newBuilder()
    .apply { fields.keys().forEach { addQueryParameter("updateMask.fieldPaths", it) } }.build()
