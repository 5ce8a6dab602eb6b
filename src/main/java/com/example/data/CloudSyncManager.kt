/*
 * Sends remitos, personal movements, novedades and live ronda data to a cloud backend through an
 * ordered fallback chain. The panel service goes first, then Firestore when it is the chosen
 * provider and enabled, then the Sheets API when configured, and last a JSON POST to a stored
 * webhook. The provider choice, webhook URL and auto-sync flag live in the private
 * "cloud_sync_prefs" file, so they persist and are re-read on every access. Each sync method moves
 * to Dispatchers.IO before making blocking OkHttp calls, and webhook replies are judged by the
 * entregado extension, which also closes them. It also writes remitos to a CSV in the cache,
 * shares that file through a FileProvider, and holds the Apps Script that receives the webhook
 * JSON.
 */
package com.example.data

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The single Context serves the preferences, the content resolver for photo Uris, the cache
 * directory for exports and startActivity for sharing. Each instance builds its own OkHttp client
 * and its own three sub-services.
 */
class CloudSyncManager(private val context: Context) {
    
    /**
     * The property getters below read this file on every access instead of caching, so a value
     * written by another instance that shares the file is seen on the next read.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("cloud_sync_prefs", Context.MODE_PRIVATE)
    
    /**
     * Each of the three 20-second timeouts applies to one phase only, so one call can take longer
     * than 20 seconds in total. Redirects are followed, including those that switch between http
     * and https.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * These three services are built eagerly with the same context and are public so callers can
     * configure them. This class reads syncMode, spreadsheetId and firebaseApiKey from
     * sheetsService rather than from its own preferences.
     */
    val sheetsService = GoogleSheetsSyncService(context)
    val firestoreService = FirestoreSyncService(context)
    val panelSyncService = PanelSyncService(context)

    /**
     * The value defaults to MODE_FIRESTORE when nothing was stored, and the elvis covers the
     * platform-typed null. Any string is accepted, and a value other than MODE_FIRESTORE simply
     * skips every Firestore branch below.
     */
    var primaryCloudProvider: String
        get() = prefs.getString("primary_cloud_provider", MODE_FIRESTORE) ?: MODE_FIRESTORE
        set(value) {
            // apply() writes to disk asynchronously, but the in-memory preferences return the new
            // value at once.
            prefs.edit().putString("primary_cloud_provider", value).apply()
        }
    
    /**
     * This is true only for the two Sheets-side modes, so the unset default (Firestore) gives
     * false.
     */
    fun usaSheetsExplicito(): Boolean =
        primaryCloudProvider == MODE_SHEETS_API || primaryCloudProvider == MODE_WEBHOOK

    var webhookUrl: String
        get() = prefs.getString("webhook_url", "") ?: ""
        set(value) = prefs.edit().putString("webhook_url", value.trim()).apply()
        
    /**
     * The flag defaults to true when it was never set, and nothing in this class reads it.
     */
    var autoSyncEnabled: Boolean
        get() = prefs.getBoolean("auto_sync", true)
        set(value) = prefs.edit().putBoolean("auto_sync", value).apply()

    /**
     * Prueba conexión.
     */
    suspend fun testConnection(url: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // Firestore mode answers for the whole test and ignores the url argument.
        if (primaryCloudProvider == MODE_FIRESTORE) {
            return@withContext firestoreService.testConnection()
        }
        // This branch is chosen by sheetsService.syncMode, not by primaryCloudProvider, so the two
        // settings can disagree.
        if (sheetsService.syncMode == MODE_SHEETS_API) {
            return@withContext sheetsService.testSheetsApiConnection(
                sheetsService.spreadsheetId,
                sheetsService.firebaseApiKey
            )
        } else {
            // The check uses the url argument, not the stored webhookUrl, so a URL can be tested
            // before it is saved.
            if (url.isBlank()) {
                return@withContext Pair(false, "URL vacía")
            }
            try {
                val jsonObject = JSONObject()
                // The Apps Script template answers the ping action with success and writes no row.
                jsonObject.put("action", "ping")
                jsonObject.put("test", true)
                jsonObject.put("timestamp", System.currentTimeMillis())

                val mediaType = "application/json; charset=utf-8".toMediaType()
                val requestBody = jsonObject.toString().toRequestBody(mediaType)

                val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build()

                // execute() blocks, which is acceptable here because the block runs on
                // Dispatchers.IO.
                val response = httpClient.newCall(request).execute()
                // entregado closes the response, so the code property is still readable afterwards
                // but the body is not.
                if (response.entregado()) {
                    return@withContext Pair(true, "Conexión exitosa (Código ${response.code})")
                } else {
                    return@withContext Pair(false, "Servidor respondió con código ${response.code}")
                }
            } catch (e: Exception) {
                // Any failure ends up here, including the IllegalArgumentException that
                // Request.Builder.url throws for a malformed URL.
                return@withContext Pair(false, "Error: ${e.localizedMessage ?: "No se pudo conectar"}")
            }
        }
    }

    /**
     * Envía el remito: panel web → Firestore (si está activo) → Sheets/API/Webhook (respaldo).
     */
    suspend fun syncRemito(remito: RemitoEntity, guardia: String = "SISTEM N.A.D."): Boolean = withContext(Dispatchers.IO) {
        // A true result from the panel ends the chain, so the remito is then sent to no other
        // backend.
        if (panelSyncService.syncRemito(remito, guardia)) {
            return@withContext true
        }
        // If the Firestore upload fails, the code falls through to the Sheets API and webhook
        // steps.
        if (primaryCloudProvider == MODE_FIRESTORE && firestoreService.isEnabled()) {
            val res = firestoreService.uploadRemito(remito, guardia)
            if (res.first) return@withContext true
        }
        // Probar Sheets API si está activada y configurada
        if (sheetsService.syncMode == MODE_SHEETS_API) {
            val spreadsheetId = sheetsService.spreadsheetId
            val apiKey = sheetsService.firebaseApiKey
            // If either value is blank, the Sheets API is skipped and the webhook is used instead.
            if (spreadsheetId.isNotBlank() && apiKey.isNotBlank()) {
                val apiResult = sheetsService.appendRowViaSheetsApi(remito)
                // Unlike the personal-movement and novedad paths, this returns the Sheets API
                // result as it is, so a false here never reaches the webhook.
                return@withContext apiResult.first
            }
        }

        // Si no, lanzar el envío tradicional al Webhook
        val url = webhookUrl
        if (url.isBlank()) {
            return@withContext false
        }

        try {
            // The photo is read and encoded only at this last stage, and it is "" when there is no
            // path or the image cannot be decoded.
            val base64Foto = encodeImageToBase64(remito.fotoPath)

            val jsonObject = JSONObject()
            jsonObject.put("Fecha", remito.fecha)
            jsonObject.put("Nombre", remito.nombre)
            jsonObject.put("Apellido", remito.apellido)
            jsonObject.put("Patente", remito.patente)
            jsonObject.put("Número de Remito", remito.numeroRemito)
            jsonObject.put("Motivo de Salida", remito.motivoSalida)
            jsonObject.put("Foto", base64Foto)
            // These keys match the template's remito columns, and because there is no action key
            // the script takes the remito branch.
            jsonObject.put("app_id", "remitos_inventory")

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonObject.toString().toRequestBody(mediaType)

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            // The response is closed inside entregado, which becomes the value of the try
            // expression.
            val response = httpClient.newCall(request).execute()
            // Success is a 2xx HTTP status whose body is not the script's error JSON.
            response.entregado()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Envía movimiento personal: panel web → Firestore → Sheets/webhook.
     */
    suspend fun syncPersonalMovement(movement: PersonalMovementEntity): Boolean = withContext(Dispatchers.IO) {
        // The steps follow syncRemito's order, but a failed Sheets API append falls through to the
        // webhook instead of returning.
        if (panelSyncService.syncPersonalMovement(movement)) return@withContext true
        if (primaryCloudProvider == MODE_FIRESTORE && firestoreService.isEnabled()) {
            if (firestoreService.uploadPersonalMovement(movement).first) return@withContext true
        }
        if (sheetsService.syncMode == MODE_SHEETS_API) {
            val sid = sheetsService.spreadsheetId
            val key = sheetsService.firebaseApiKey
            if (sid.isNotBlank() && key.isNotBlank()) {
                if (sheetsService.appendPersonalMovementViaSheetsApi(movement).first) return@withContext true
            }
        }
        val url = webhookUrl
        if (url.isBlank()) return@withContext false

        try {
            val jsonObject = JSONObject()
            // The script sends this action to its "Personal" sheet and builds that sheet's header
            // from the non-action keys of the first message it receives.
            jsonObject.put("action", "personal_movement")
            jsonObject.put("Fecha", movement.fecha)
            jsonObject.put("Hora", movement.hora)
            jsonObject.put("Tipo", movement.tipo)
            jsonObject.put("NombreCompleto", movement.nombreCompleto)
            jsonObject.put("DocumentoLegajo", movement.documentoLegajo)
            jsonObject.put("EmpresaSector", movement.empresaSector)
            jsonObject.put("Patente", movement.vehiculoPatente)
            jsonObject.put("Observaciones", movement.observaciones)
            jsonObject.put("Guardia", movement.guardiaResponsable)

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonObject.toString().toRequestBody(mediaType)

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            val response = httpClient.newCall(request).execute()
            response.entregado()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Envía novedad: panel web → Firestore → Sheets/webhook.
     */
    suspend fun syncNovedad(novedad: NovedadEntity): Boolean = withContext(Dispatchers.IO) {
        // This is the same fallback chain as syncPersonalMovement, ending at the webhook when the
        // earlier steps fail.
        if (panelSyncService.syncNovedad(novedad)) return@withContext true
        if (primaryCloudProvider == MODE_FIRESTORE && firestoreService.isEnabled()) {
            if (firestoreService.uploadNovedad(novedad).first) return@withContext true
        }
        if (sheetsService.syncMode == MODE_SHEETS_API) {
            val spreadsheetId = sheetsService.spreadsheetId
            val apiKey = sheetsService.firebaseApiKey
            if (spreadsheetId.isNotBlank() && apiKey.isNotBlank()) {
                if (sheetsService.appendNovedadViaSheetsApi(novedad).first) return@withContext true
            }
        }
        val url = webhookUrl
        if (url.isBlank()) return@withContext false

        try {
            val jsonObject = JSONObject()
            // The script sends this action to its "Novedades" sheet, with one column per remaining
            // key.
            jsonObject.put("action", "novedad")
            jsonObject.put("Fecha", novedad.fecha)
            jsonObject.put("Hora", novedad.hora)
            jsonObject.put("Tipo", novedad.tipo)
            jsonObject.put("Titulo", novedad.titulo)
            jsonObject.put("Detalle", novedad.detalle)
            jsonObject.put("Guardia", novedad.guardiaResponsable)
            jsonObject.put("Prioridad", novedad.prioridad)

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonObject.toString().toRequestBody(mediaType)

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            val response = httpClient.newCall(request).execute()
            response.entregado()
        } catch (_: Exception) {
            false
        }
    }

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
    ): Boolean = withContext(Dispatchers.IO) {
        val ok = panelSyncService.syncRondaLive(rondaId, guardia, sector, estado, lat, lng, horaInicio, puntosVerificados, totalPuntos)
        if (ok) return@withContext true
        // Live ronda updates have no Sheets or webhook fallback, so outside enabled Firestore mode
        // a failed panel call gives false.
        if (primaryCloudProvider != MODE_FIRESTORE || !firestoreService.isEnabled()) return@withContext false
        firestoreService.uploadRondaLive(rondaId, guardia, sector, estado, lat, lng, horaInicio, puntosVerificados, totalPuntos).first
    }

    suspend fun syncRondaTrackPoint(rondaId: Long, lat: Double, lng: Double, timestamp: Long): Boolean =
        withContext(Dispatchers.IO) {
            // Track points go only to the panel, and there is no fallback when it fails.
            panelSyncService.syncRondaTrackPoint(rondaId, lat, lng, timestamp)
        }

    suspend fun syncRondaTrackBatch(rondaId: Long, puntos: List<Triple<Double, Double, Long>>): Boolean =
        withContext(Dispatchers.IO) {
            panelSyncService.syncRondaTrackBatch(rondaId, puntos)
        }

    /**
     * Guard shifts, rosters, visitors and inventory items go only to the panel, and this class
     * just moves each call onto the IO dispatcher.
     */
    suspend fun syncGuardiaTurno(guardia: GuardiaTurnoEntity): Boolean =
        withContext(Dispatchers.IO) { panelSyncService.syncGuardiaTurno(guardia) }

    suspend fun syncRosterTurno(roster: RosterTurnoEntity): Boolean =
        withContext(Dispatchers.IO) { panelSyncService.syncRosterTurno(roster) }

    suspend fun fetchRosterTurnosDelPanel(): List<RosterTurnoEntity> =
        withContext(Dispatchers.IO) { panelSyncService.fetchRosterTurnos() }

    suspend fun syncVisitante(visitante: VisitanteEntity): Boolean =
        withContext(Dispatchers.IO) { panelSyncService.syncVisitante(visitante) }

    suspend fun syncInventoryItem(item: InventoryItemEntity): Boolean =
        withContext(Dispatchers.IO) { panelSyncService.syncInventoryItem(item) }

    /**
     * A webhook reply is taken as delivered when its status is 2xx and its body is not the
     * script's {"status":"error"} JSON; the response is closed here.
     */
    private fun Response.entregado(): Boolean = use {
        // A status outside 2xx short-circuits before the body is read. A 200 reply with
        // {"status":"error"} gives false. A 200 reply with an HTML body fails to parse,
        // runCatching gives null, and null != "error" makes it true. use closes the response in
        // every case.
        isSuccessful && runCatching { JSONObject(body?.string().orEmpty()).optString("status") }.getOrNull() != "error"
    }

    private fun encodeImageToBase64(pathOrUri: String): String {
        // A blank path sends "" as the Foto value, which the script records as "Sin Foto" because
        // it needs more than 20 characters.
        if (pathOrUri.isBlank()) return ""

        val bitmap: Bitmap? = try {
            val file = File(pathOrUri)
            // A file path that exists on disk is tried first, and anything else is parsed as a
            // content Uri. openInputStream can return null, which leaves bitmap null.
            if (file.exists()) {
                BitmapFactory.decodeFile(file.absolutePath)
            } else {
                val uri = Uri.parse(pathOrUri)
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
            }
        } catch (e: Exception) {
            null
        }

        // Decoding failures and unreadable sources both end here with "", so the remito is still
        // sent, without a photo.
        if (bitmap == null) return ""

        return try {
            val maxSize = 800
            // For 1600x1200 the ratio is 1.333, giving 800x600. For 900x1800 the ratio is 0.5,
            // giving 400x800, so the longer side becomes 800 and the aspect is kept.
            val ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
            val finalWidth = if (ratio > 1.0f) maxSize else (maxSize * ratio).toInt()
            val finalHeight = if (ratio > 1.0f) (maxSize / ratio).toInt() else maxSize

            // The scaled size is used only when a side exceeds 800, so a 600x400 image is
            // compressed at its own size.
            val scaledBitmap = if (bitmap.width > maxSize || bitmap.height > maxSize) {
                Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true)
            } else {
                bitmap
            }

            val byteArrayOutputStream = ByteArrayOutputStream()
            // The image is re-encoded as JPEG at quality 75 whatever its source format, which
            // matches the image/jpeg blob the script creates.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()

            // NO_WRAP gives a single line with no newline characters, so the JSON carries one
            // clean string for Utilities.base64Decode.
            Base64.encodeToString(byteArray, Base64.NO_WRAP)
        } catch (e: Exception) {
            ""
        }
    }

    fun exportToCsvFile(remitos: List<RemitoEntity>): File {
        // The millisecond timestamp makes each export a new file instead of overwriting an earlier
        // one.
        val fileName = "Remitos_Inventario_${System.currentTimeMillis()}.csv"
        val exportsDir = File(context.cacheDir, "exports")
        // mkdirs returns false when the directory already exists, and its result is ignored. A
        // real failure surfaces in FileOutputStream below.
        exportsDir.mkdirs()
        val outputFile = File(exportsDir, fileName)

        // use closes the stream even when a write throws, and the exception then propagates to the
        // caller.
        FileOutputStream(outputFile).use { outputStream ->
            // BOM de UTF-8
            outputStream.write(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()))

            // The header stays unquoted, and its names are the same keys the webhook sends.
            val header = "Fecha,Nombre,Apellido,Patente,Número de Remito,Motivo de Salida,Foto\n"
            outputStream.write(header.toByteArray(Charsets.UTF_8))

            // Each field is wrapped in quotes with inner quotes doubled, so a"b is written as
            // "a""b" and commas or quotes inside a value do not split the column.
            remitos.forEach { remito ->
                val line = StringBuilder()
                    .append("\"${remito.fecha.replace("\"", "\"\"")}\",")
                    .append("\"${remito.nombre.replace("\"", "\"\"")}\",")
                    .append("\"${remito.apellido.replace("\"", "\"\"")}\",")
                    .append("\"${remito.patente.replace("\"", "\"\"")}\",")
                    .append("\"${remito.numeroRemito.replace("\"", "\"\"")}\",")
                    .append("\"${remito.motivoSalida.replace("\"", "\"\"")}\",")
                    .append("\"${if (remito.fotoPath.isNotBlank()) "Registrada (Archivo Local / En Nube)" else "Sin Foto"}\"\n")
                    .toString()
                outputStream.write(line.toByteArray(Charsets.UTF_8))
            }
        }
        return outputFile
    }

    /**
     * Failures are only printed, and the caller gets no signal that the share did not open.
     */
    fun shareCsv(file: File) {
        try {
            // getUriForFile throws when no provider with this authority is declared or its paths
            // do not cover the file, and the catch below absorbs that.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_SUBJECT, "Planilla de Remitos e Inventario")
                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant lets the receiving app open the content Uri without storage
                // permissions.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val chooser = Intent.createChooser(shareIntent, "Abrir con Google Sheets o Compartir")
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, as with an
            // application context.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These strings are the stored values of primaryCloudProvider and are also compared against
     * sheetsService.syncMode.
     */
    companion object {
        const val MODE_FIRESTORE = "firestore"
        const val MODE_SHEETS_API = "sheets_api"
        const val MODE_WEBHOOK = "webhook"

        /**
         * The script adds the header row only on an empty sheet. It stores decoded photos in Drive
         * and writes the file link instead of the Base64 text. It answers a connection test
         * without writing, and puts personal movements and novedades, by their action, in their
         * own Personal and Novedades sheets.
         */
        val GOOGLE_APPS_SCRIPT_TEMPLATE = """
// Script para Google Sheets (Extensiones > Apps Script)
function doPost(e) {
  try {
    var sheet = SpreadsheetApp.getActiveSpreadsheet().getActiveSheet();
    var data = JSON.parse(e.postData.contents);
    
    // Prueba de conexión: se responde sin escribir nada
    if (data.action === "ping") {
      return ContentService.createTextOutput(JSON.stringify({ status: "success" }))
        .setMimeType(ContentService.MimeType.JSON);
    }
    // Movimientos de personal y novedades: cada uno en su hoja, con sus campos como columnas
    if (data.action === "personal_movement" || data.action === "novedad") {
      var libro = SpreadsheetApp.getActiveSpreadsheet();
      var nombre = data.action === "novedad" ? "Novedades" : "Personal";
      var hoja = libro.getSheetByName(nombre) || libro.insertSheet(nombre, libro.getSheets().length);
      var campos = Object.keys(data).filter(function (k) { return k !== "action"; });
      if (hoja.getLastRow() === 0) hoja.appendRow(campos);
      hoja.appendRow(campos.map(function (k) { return data[k]; }));
      return ContentService.createTextOutput(JSON.stringify({ status: "success" }))
        .setMimeType(ContentService.MimeType.JSON);
    }
    
    // Encabezados esperados:
    // Fecha, Nombre, Apellido, Patente, Número de Remito, Motivo de Salida, Foto
    if (sheet.getLastRow() === 0) {
      sheet.appendRow(["Fecha", "Nombre", "Apellido", "Patente", "Número de Remito", "Motivo de Salida", "Foto"]);
    }
    
    var fotoUrl = "Sin Foto";
    if (data.Foto && data.Foto.length > 20) {
      var decoded = Utilities.base64Decode(data.Foto);
      var blob = Utilities.newBlob(decoded, "image/jpeg", "Remito_" + data["Número de Remito"] + ".jpg");
      var file = DriveApp.createFile(blob);
      file.setSharing(DriveApp.Access.ANYONE_WITH_LINK, DriveApp.Permission.VIEW);
      fotoUrl = file.getUrl();
    }
    
    sheet.appendRow([
      data["Fecha"] || new Date(),
      data["Nombre"] || "",
      data["Apellido"] || "",
      data["Patente"] || "",
      data["Número de Remito"] || "",
      data["Motivo de Salida"] || "",
      fotoUrl
    ]);
    
    return ContentService.createTextOutput(JSON.stringify({ status: "success" }))
      .setMimeType(ContentService.MimeType.JSON);
  } catch (err) {
    return ContentService.createTextOutput(JSON.stringify({ status: "error", message: err.toString() }))
      .setMimeType(ContentService.MimeType.JSON);
  }
}
        """.trimIndent()
    }
}
