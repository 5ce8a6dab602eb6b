/*
 * Talks to a remote panel over HTTP with OkHttp and keeps the panel's base URL, licence key and
 * objetivo in private SharedPreferences. The record sync methods turn entities or hand-built
 * JSONObjects into JSON and pass them to post, which fills in the objetivo when it is missing.
 * fetchRosterTurnos and checkVersion read through get, while activation, the licence check and
 * video upload build their own calls. Every request is built by request, so calls made before
 * activar stores a key go out without the licence header. Network work runs on Dispatchers.IO, and
 * failures are logged or turned into false, empty or error results rather than thrown.
 */
package com.example.data

import android.content.Context
import android.util.Log
import com.example.BuildConfig
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client of the company panel: records go up as JSON (POST under /api/), the roster comes back from
 * it, novedad videos are uploaded to it, and it activates the device and answers the licence and
 * version checks. Every call is skipped (false / empty / not managed) while no panel URL is set.
 * The licence key travels in the X-License-Key header, the objetivo in each record.
 */
class PanelSyncService(context: Context) {

    /**
     * Holds the three settings below; each setter writes asynchronously with apply.
     */
    private val prefs = context.getSharedPreferences("panel_sync_prefs", Context.MODE_PRIVATE)

    /**
     * Shared by every call except video upload.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()

    /** Videos can take minutes to go up on a slow network. */
    private val videoClient = httpClient.newBuilder()
        .readTimeout(5, TimeUnit.MINUTES)
        .writeTimeout(5, TimeUnit.MINUTES)
        .build()

    /**
     * Trailing slashes are stripped on save, so a value ending in "/" still gives a single slash
     * when joined with paths such as "/api/remitos".
     */
    var panelBaseUrl: String
        get() = prefs.getString("panel_base_url", "") ?: ""
        set(value) = prefs.edit().putString("panel_base_url", value.trim().trimEnd('/')).apply()

    /**
     * Trimmed on save; request sends it only while it is not blank.
     */
    var licenseKey: String
        get() = prefs.getString("license_key", "") ?: ""
        set(value) = prefs.edit().putString("license_key", value.trim()).apply()

    /**
     * Trimmed on save, so activar and post compare and send it without surrounding spaces.
     */
    var objetivo: String
        get() = prefs.getString("objetivo", "") ?: ""
        set(value) = prefs.edit().putString("objetivo", value.trim()).apply()

    /**
     * guardia is added beside the entity's own fields; post then adds the objetivo if the entity
     * had none.
     */
    suspend fun syncRemito(remito: RemitoEntity, guardia: String): Boolean =
        post("/api/remitos", toJson(remito).put("guardia", guardia))

    suspend fun syncPersonalMovement(movement: PersonalMovementEntity): Boolean =
        post("/api/movimientos", toJson(movement))

    suspend fun syncNovedad(novedad: NovedadEntity): Boolean = post("/api/novedades", toJson(novedad))

    /**
     * updatedAt is taken from the device clock at send time, not from the ronda itself.
     */
    suspend fun syncRondaLive(
        rondaId: Long,
        guardia: String,
        sector: String,
        estado: String,
        lat: Double,
        lng: Double,
        horaInicio: String,
        puntosVerificados: Int,
        totalPuntos: Int
    ): Boolean = post(
        "/api/rondas/en-vivo",
        JSONObject().put("rondaId", rondaId).put("guardia", guardia).put("sector", sector).put("estado", estado)
            .put("lat", lat).put("lng", lng).put("horaInicio", horaInicio).put("puntosVerificados", puntosVerificados)
            .put("totalPuntos", totalPuntos).put("updatedAt", System.currentTimeMillis())
    )

    /**
     * A single point is sent as a batch of one, so the panel receives one payload shape for both
     * cases.
     */
    suspend fun syncRondaTrackPoint(rondaId: Long, lat: Double, lng: Double, timestamp: Long): Boolean =
        syncRondaTrackBatch(rondaId, listOf(Triple(lat, lng, timestamp)))

    suspend fun syncRondaTrackBatch(rondaId: Long, puntos: List<Triple<Double, Double, Long>>): Boolean {
        val array = JSONArray()
        // Each Triple is read in the order lat, lng, timestamp; callers must build it in that
        // order.
        puntos.forEach { (lat, lng, timestamp) -> array.put(JSONObject().put("lat", lat).put("lng", lng).put("timestamp", timestamp)) }
        return post("/api/rondas/recorrido", JSONObject().put("rondaId", rondaId).put("puntos", array))
    }

    suspend fun syncGuardiaTurno(guardia: GuardiaTurnoEntity): Boolean = post("/api/guardias", toJson(guardia))

    suspend fun syncRosterTurno(roster: RosterTurnoEntity): Boolean = post("/api/roster", toJson(roster))

    suspend fun syncVisitante(visitante: VisitanteEntity): Boolean = post("/api/visitantes", toJson(visitante))

    suspend fun syncInventoryItem(item: InventoryItemEntity): Boolean = post("/api/inventario", toJson(item))

    /** The roster rows the panel holds for this objetivo, as new local rows; empty when it can't be read. */
    suspend fun fetchRosterTurnos(): List<RosterTurnoEntity> = withContext(Dispatchers.IO) {
        // The objetivo is URL-encoded into the query string. A null from get (no base URL, non-2xx
        // reply or network error) gives an empty list.
        val body = get("/api/roster?objetivo=${java.net.URLEncoder.encode(objetivo, "UTF-8")}") ?: return@withContext emptyList()
        try {
            // The body must be a top-level JSON array.
            val rows = JSONArray(body)
            (0 until rows.length()).map { i ->
                val row = rows.getJSONObject(i)
                // getString throws on a missing fecha, sector or turno, which sends the whole
                // response to the catch, so one bad row empties the result. Missing optional text
                // fields become empty strings, estado defaults to APROBADO, and fechaActualizacion
                // defaults to now.
                RosterTurnoEntity(
                    fecha = row.getString("fecha"),
                    sector = row.getString("sector"),
                    turno = row.getString("turno"),
                    guardiaAsignado = row.optString("guardiaAsignado"),
                    guardiaReemplazo = row.optString("guardiaReemplazo"),
                    motivoReemplazo = row.optString("motivoReemplazo"),
                    estado = row.optString("estado", "APROBADO"),
                    fechaActualizacion = row.optLong("fechaActualizacion", System.currentTimeMillis())
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "Roster del panel ilegible: ${e.message}")
            emptyList()
        }
    }

    /** Sends the video file of novedad [id] as a multipart form (fields id, fecha, objetivo, video). */
    suspend fun subirVideoNovedad(fecha: String, id: Long, video: File): Boolean = withContext(Dispatchers.IO) {
        // The URL is read once, so the blank check and the request use the same value.
        val base = panelBaseUrl
        if (base.isBlank()) return@withContext false
        try {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", id.toString())
                .addFormDataPart("fecha", fecha)
                .addFormDataPart("objetivo", objetivo)
                .addFormDataPart("video", video.name, video.asRequestBody("video/mp4".toMediaType()))
                .build()
            // The part is always labelled video/mp4 whatever the file holds. use closes the
            // response, and the result is just whether the status was 2xx.
            videoClient.newCall(request("$base/api/novedades/video").post(body).build()).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            Log.w(TAG, "Error subiendo video de novedad $id: ${e.message}")
            false
        }
    }

    /**
     * Exchanges an activation code from the panel for this device's licence key and objetivo, which
     * are kept. A refusal comes back as Error with the panel's message.
     */
    suspend fun activar(codigo: String): ActivacionResultado = withContext(Dispatchers.IO) {
        val base = panelBaseUrl
        if (base.isBlank()) return@withContext ActivacionResultado.Error("Falta la URL del panel")
        try {
            // The build's versionCode travels with the code, so the panel can see which version is
            // asking.
            val json = JSONObject().put("codigo", codigo.trim()).put("versionCode", BuildConfig.VERSION_CODE)
            httpClient.newCall(request("$base/api/activar").post(json.toString().toRequestBody(JSON)).build()).execute().use { response ->
                val answer = runCatching { JSONObject(response.body?.string().orEmpty()) }.getOrDefault(JSONObject())
                // All three must hold: a 2xx status, ok set to true and a non-blank licenseKey.
                if (response.isSuccessful && answer.optBoolean("ok") && answer.optString("licenseKey").isNotBlank()) {
                    // Saving through the setters trims and persists both values, so the Ok result
                    // carries the stored objetivo.
                    licenseKey = answer.getString("licenseKey")
                    objetivo = answer.optString("objetivo")
                    ActivacionResultado.Ok(answer.optString("nombreEmpresa"), objetivo)
                } else {
                    // The panel's mensaje is preferred; without one, the message names the HTTP
                    // status.
                    ActivacionResultado.Error(answer.optString("mensaje").ifBlank { "El panel rechazó el código (HTTP ${response.code})" })
                }
            }
        } catch (e: Exception) {
            // Thrown I/O errors, such as a timeout or an unknown host, end here rather than in the
            // refusal branch.
            ActivacionResultado.Error("No se pudo conectar con el panel: ${e.localizedMessage ?: e.javaClass.simpleName}")
        }
    }

    /** [activar] for callers outside a coroutine; [onResult] runs on the main thread. */
    fun claimCode(codigo: String, onResult: (Boolean) -> Unit) {
        // Each call starts its own scope on Main; activar moves the network work to IO, so
        // onResult runs back on the main thread.
        CoroutineScope(Dispatchers.Main).launch { onResult(activar(codigo) is ActivacionResultado.Ok) }
    }

    /** Licensed only when the panel says so; 404 means the device is not registered there. */
    suspend fun checkLicense(): LicenseCheckResult = withContext(Dispatchers.IO) {
        val base = panelBaseUrl
        if (base.isBlank()) return@withContext LicenseCheckResult.NotManaged
        try {
            httpClient.newCall(request("$base/api/licencia?versionCode=${BuildConfig.VERSION_CODE}").get().build()).execute().use { response ->
                val answer = runCatching { JSONObject(response.body?.string().orEmpty()) }.getOrDefault(JSONObject())
                // Order matters: a 2xx reply with licensed true is checked first, then 404.
                // Everything else becomes Blocked, including a 200 whose licensed flag is false or
                // missing.
                when {
                    response.isSuccessful && answer.optBoolean("licensed") -> LicenseCheckResult.Licensed
                    response.code == 404 -> LicenseCheckResult.NotManaged
                    else -> LicenseCheckResult.Blocked(answer.optString("mensaje").ifBlank { "Licencia rechazada (HTTP ${response.code})" })
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Chequeo de licencia sin respuesta: ${e.message}")
            // Only a thrown exception gives NetworkError, so callers can tell no answer apart from
            // a refusal.
            LicenseCheckResult.NetworkError
        }
    }

    /** An update is available when the panel's latest versionCode is above this build's. */
    suspend fun checkVersion(): VersionCheckResult = withContext(Dispatchers.IO) {
        // No body (no URL, a non-2xx reply or a network error) gives the default result.
        val body = get("/api/version") ?: return@withContext VersionCheckResult()
        try {
            val latest = JSONObject(body)
            // A missing versionCode reads as 0 and never counts as newer. For example, a panel at
            // 12 against this build at 11 reports an update, and 11 against 11 does not.
            if (latest.optInt("versionCode") <= BuildConfig.VERSION_CODE) return@withContext VersionCheckResult()
            val url = latest.optString("downloadUrl")
            // A downloadUrl that starts with "/" is treated as relative to the panel and prefixed
            // with the base URL; any other value is passed through unchanged.
            VersionCheckResult(true, latest.optString("versionName"), if (url.startsWith("/")) panelBaseUrl + url else url)
        } catch (e: Exception) {
            VersionCheckResult()
        }
    }

    private fun request(url: String): Request.Builder = Request.Builder().url(url).apply {
        // The header is left off entirely while no key is stored.
        if (licenseKey.isNotBlank()) header("X-License-Key", licenseKey)
    }

    private suspend fun post(path: String, json: JSONObject): Boolean = withContext(Dispatchers.IO) {
        val base = panelBaseUrl
        if (base.isBlank()) return@withContext false
        try {
            // This changes the caller's JSONObject. An objetivo already in the record is kept, and
            // a blank or missing one is replaced with the stored value.
            if (json.optString("objetivo").isBlank()) json.put("objetivo", objetivo)
            // Only the status is used; the response body is ignored.
            httpClient.newCall(request(base + path).post(json.toString().toRequestBody(JSON)).build()).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            Log.w(TAG, "Panel $path: ${e.message}")
            false
        }
    }

    /** The body of a successful GET, or null. */
    private fun get(path: String): String? {
        // This call blocks the thread; the callers shown run it inside
        // withContext(Dispatchers.IO).
        val base = panelBaseUrl
        if (base.isBlank()) return null
        return try {
            // A non-2xx status gives null, the same as a failure.
            httpClient.newCall(request(base + path).get().build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
        } catch (e: Exception) {
            Log.w(TAG, "Panel $path: ${e.message}")
            null
        }
    }

    /** A record as JSON: every field of the entity under its own name. */
    private fun toJson(entity: Any): JSONObject = JSONObject().apply {
        // Static and compiler-synthetic fields are skipped, so only the instance fields become
        // JSON keys. Renaming an entity field therefore renames its key in the payload.
        entity.javaClass.declaredFields
            .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            .forEach { field ->
                field.isAccessible = true
                // Reflection is used here because the fields may be private. org.json drops a key
                // whose value is null, so null fields are left out rather than sent.
                put(field.name, field.get(entity))
            }
    }

    companion object {
        private const val TAG = "PanelSyncService"
        /**
         * The content type used for every JSON body sent by post and activar.
         */
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
