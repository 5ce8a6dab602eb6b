/*
 * Appends rows to Google Sheets tabs through the Sheets API v4 `values:append` endpoint, using
 * settings kept in a private SharedPreferences file. The properties read that file on every
 * access, and each append method copies them once at its start. Each append method builds a
 * one-row ValueRange JSON body from an entity and POSTs it with a blocking OkHttp call inside
 * `withContext(Dispatchers.IO)`. Results come back as `Pair(success, user-facing Spanish
 * message)`, and failures are caught rather than thrown. `testSheetsApiConnection` checks a
 * caller-supplied ID and key with a metadata GET, and `extractSpreadsheetId` reduces a pasted
 * sheet link to its ID.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class GoogleSheetsSyncService(private val context: Context) {
    /**
     * This file is the only storage for the four settings below, so a value set through a setter
     * is seen by the next call of any method.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("google_sheets_sync_prefs", Context.MODE_PRIVATE)

    // OkHttp Client con redirect handling activado
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .writeTimeout(25, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * Reads prefs on every access and returns "" when the value is unset. The setter trims input,
     * and `apply()` updates the in-memory value at once while the disk write happens later.
     */
    var spreadsheetId: String
        get() = prefs.getString(PREF_SPREADSHEET_ID, "") ?: ""
        set(value) = prefs.edit().putString(PREF_SPREADSHEET_ID, value.trim()).apply()

    /**
     * A blank value falls back to "Remitos", so "   " is stored as "Remitos". The name serves as
     * both the URL path segment and the `range` of remito appends.
     */
    var sheetName: String
        get() = prefs.getString(PREF_SHEET_NAME, DEFAULT_SHEET_NAME) ?: DEFAULT_SHEET_NAME
        set(value) = prefs.edit().putString(PREF_SHEET_NAME, value.trim().ifBlank { DEFAULT_SHEET_NAME }).apply()

    /**
     * Sent as the `key` query parameter on every Sheets request. Blank means the API methods
     * refuse to call.
     */
    var firebaseApiKey: String
        get() = prefs.getString(PREF_FIREBASE_API_KEY, "") ?: ""
        set(value) = prefs.edit().putString(PREF_FIREBASE_API_KEY, value.trim()).apply()

    /**
     * Expected values are MODE_WEBHOOK or MODE_SHEETS_API, and the getter defaults to webhook. The
     * setter stores the string untrimmed and unchecked.
     */
    var syncMode: String
        get() = prefs.getString(PREF_SYNC_MODE, MODE_WEBHOOK) ?: MODE_WEBHOOK
        set(value) = prefs.edit().putString(PREF_SYNC_MODE, value).apply()

    suspend fun appendRowViaSheetsApi(
        remito: RemitoEntity,
        photoIndicatorOrUrl: String = ""
    ): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // Copies the settings once so the checks and the URL all use the same values, even if a
        // setter runs during the call.
        val sId = spreadsheetId
        val apiKey = firebaseApiKey
        val sName = sheetName

        // The ID is checked before the key, so when both are blank the ID message is the one
        // reported.
        if (sId.isBlank()) {
            return@withContext Pair(false, "Spreadsheet ID no configurado")
        }
        if (apiKey.isBlank()) {
            return@withContext Pair(false, "API Key no configurada")
        }

        return@withContext try {
            val baseUrl = "https://sheets.googleapis.com/v4/spreadsheets/$sId/values/$sName:append"
            // `USER_ENTERED` makes Sheets parse each value as if typed into a cell, so a date- or
            // number-like string may be stored as a date or number.
            val urlString = "$baseUrl?valueInputOption=USER_ENTERED&key=$apiKey"

            // Construimos el cuerpo JSON según el ValueRange de Sheets API
            val row = JSONArray().apply {
                put(remito.fecha)
                put(remito.nombre)
                put(remito.apellido)
                put(remito.patente)
                put(remito.numeroRemito)
                put(remito.motivoSalida)
                // The seventh column is chosen in this order: the explicit argument, then "Foto
                // Registrada" when `fotoPath` is non-blank, then "Sin Foto". For example, ("",
                // "/x.jpg") yields "Foto Registrada".
                put(
                    if (photoIndicatorOrUrl.isNotBlank()) photoIndicatorOrUrl
                    else if (remito.fotoPath.isNotBlank()) "Foto Registrada"
                    else "Sin Foto"
                )
            }

            // `values` is a list of rows, so wrapping the single row gives `[[fecha, ..., foto]]`,
            // one new spreadsheet row.
            val values = JSONArray().apply { put(row) }
            val payloadObj = JSONObject().apply {
                put("range", sName)
                put("majorDimension", "ROWS")
                put("values", values)
            }

            val body = payloadObj.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            val httpReq = Request.Builder()
                .url(urlString)
                .post(body)
                .build()

            val response = httpClient.newCall(httpReq).execute()
            // Reads the whole body as text, which is needed both for the success log and for
            // parsing the error message.
            val respText = response.body?.string() ?: ""

            if (response.isSuccessful) {
                Log.d(TAG, "Google Sheets API Append exitoso: $respText")
                Pair(true, "Sincronizado en Google Sheets (Fila agregada)")
            } else {
                Log.e(TAG, "Google Sheets API Error ${response.code}: $respText")
                // Intentar parsear mensaje de error
                val errorMsg = try {
                    val jsonErr = JSONObject(respText)
                    jsonErr.optJSONObject("error")?.optString("message") ?: "Código HTTP ${response.code}"
                } catch (e: Exception) {
                    "Código HTTP ${response.code}"
                }
                Pair(false, "Error Google Sheets API: $errorMsg")
            }
        } catch (e: Exception) {
            // Catches network failures such as timeouts after 25 s, as well as JSON errors, and
            // turns them into a `false` result.
            Log.e(TAG, "Excepción en appendRowViaSheetsApi", e)
            Pair(false, "Fallo de conexión: ${e.localizedMessage ?: "Error desconocido"}")
        }
    }

    /**
     * Follows the same flow as `appendRowViaSheetsApi`, but targets the fixed tab "Personal" with
     * nine columns and ignores `sheetName`.
     */
    suspend fun appendPersonalMovementViaSheetsApi(movement: PersonalMovementEntity): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        val sId = spreadsheetId
        val apiKey = firebaseApiKey

        if (sId.isBlank()) return@withContext Pair(false, "Spreadsheet ID no configurado")
        if (apiKey.isBlank()) return@withContext Pair(false, "API Key no configurada")

        return@withContext try {
            // The tab name is fixed in both the path and the range, so a "Personal" tab must exist
            // in the spreadsheet.
            val urlString = "https://sheets.googleapis.com/v4/spreadsheets/$sId/values/Personal:append?valueInputOption=USER_ENTERED&key=$apiKey"

            val row = JSONArray().apply {
                put(movement.fecha)
                put(movement.hora)
                put(movement.tipo)
                put(movement.nombreCompleto)
                put(movement.documentoLegajo)
                put(movement.empresaSector)
                put(movement.vehiculoPatente)
                put(movement.observaciones)
                put(movement.guardiaResponsable)
            }

            val payloadObj = JSONObject().apply {
                put("range", "Personal")
                put("majorDimension", "ROWS")
                put("values", JSONArray().apply { put(row) })
            }

            val body = payloadObj.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val httpReq = Request.Builder().url(urlString).post(body).build()
            val response = httpClient.newCall(httpReq).execute()
            // Only the status is read, so the response is closed at once and its connection freed.
            response.close()

            // The status code comes from the response line, so `isSuccessful` (200–299) and `code`
            // can still be read after `close()`.
            if (response.isSuccessful) {
                Pair(true, "Movimiento registrado en Google Sheets")
            } else {
                Pair(false, "Sheets API HTTP ${response.code}")
            }
        } catch (e: Exception) {
            Pair(false, "Error: ${e.localizedMessage ?: "Fallo de conexión"}")
        }
    }

    /**
     * Same flow as the personal-movement append, writing seven columns to the fixed tab
     * "Novedades".
     */
    suspend fun appendNovedadViaSheetsApi(novedad: NovedadEntity): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        val sId = spreadsheetId
        val apiKey = firebaseApiKey

        if (sId.isBlank()) return@withContext Pair(false, "Spreadsheet ID no configurado")
        if (apiKey.isBlank()) return@withContext Pair(false, "API Key no configurada")

        return@withContext try {
            val urlString = "https://sheets.googleapis.com/v4/spreadsheets/$sId/values/Novedades:append?valueInputOption=USER_ENTERED&key=$apiKey"

            val row = JSONArray().apply {
                put(novedad.fecha)
                put(novedad.hora)
                put(novedad.tipo)
                put(novedad.titulo)
                put(novedad.detalle)
                put(novedad.guardiaResponsable)
                put(novedad.prioridad)
            }

            val payloadObj = JSONObject().apply {
                put("range", "Novedades")
                put("majorDimension", "ROWS")
                put("values", JSONArray().apply { put(row) })
            }

            val body = payloadObj.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val httpReq = Request.Builder().url(urlString).post(body).build()
            val response = httpClient.newCall(httpReq).execute()
            // Only the status is read, so the response is closed at once and its connection freed.
            response.close()

            if (response.isSuccessful) {
                Pair(true, "Novedad registrada en Google Sheets")
            } else {
                Pair(false, "Sheets API HTTP ${response.code}")
            }
        } catch (e: Exception) {
            Pair(false, "Error: ${e.localizedMessage ?: "Fallo de conexión"}")
        }
    }

    /**
     * Testea la conectividad validando el Spreadsheet ID y la API Key contra la planilla.
     */
    suspend fun testSheetsApiConnection(sId: String, apiKey: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        // Uses the arguments rather than the stored prefs, so values can be checked before they
        // are saved.
        if (sId.isBlank()) return@withContext Pair(false, "El Spreadsheet ID está vacío")
        if (apiKey.isBlank()) return@withContext Pair(false, "La API Key está vacía")

        return@withContext try {
            // The `fields` mask trims the response to the spreadsheet title and its tab titles.
            // Only the spreadsheet title is read.
            val urlString = "https://sheets.googleapis.com/v4/spreadsheets/$sId?fields=properties.title,sheets.properties.title&key=$apiKey"
            val req = Request.Builder().url(urlString).get().build()
            val response = httpClient.newCall(req).execute()
            val bodyStr = response.body?.string() ?: ""

            if (response.isSuccessful) {
                // If a 2xx body is not valid JSON, the parse throws and the outer catch reports it
                // as "Error de red".
                val json = JSONObject(bodyStr)
                // `optString` returns "" for a missing title, so "Planilla" appears only when
                // `properties` is absent.
                val sheetTitle = json.optJSONObject("properties")?.optString("title") ?: "Planilla"
                Pair(true, "Conectado a la planilla: '$sheetTitle'")
            } else {
                val errorMsg = try {
                    JSONObject(bodyStr).optJSONObject("error")?.optString("message") ?: "Error ${response.code}"
                } catch (e: Exception) {
                    "Error HTTP ${response.code}"
                }
                Pair(false, "Fallo al conectar: $errorMsg")
            }
        } catch (e: Exception) {
            Pair(false, "Error de red: ${e.localizedMessage ?: "No se pudo alcanzar Google Sheets"}")
        }
    }

    /**
     * Extrae de forma automática el Spreadsheet ID de una URL completa si pegaron un link.
     */
    fun extractSpreadsheetId(input: String): String {
        val trimmed = input.trim()
        val match = "/spreadsheets/d/([a-zA-Z0-9-_]+)".toRegex().find(trimmed)
        return match?.groups?.get(1)?.value ?: trimmed
    }

    companion object {
        private const val TAG = "GoogleSheetsSyncService"
        private const val PREF_SPREADSHEET_ID = "spreadsheet_id"
        private const val PREF_SHEET_NAME = "sheet_name"
        private const val PREF_FIREBASE_API_KEY = "firebase_api_key"
        private const val PREF_SYNC_MODE = "sync_mode"

        /**
         * These are the values that `syncMode` expects. Webhook is the default when nothing is
         * stored.
         */
        const val MODE_WEBHOOK = "webhook"
        const val MODE_SHEETS_API = "sheets_api"
        const val DEFAULT_SHEET_NAME = "Remitos"
    }
}
