/*
 * Closes a patrol round as one coroutine, in this order: build the completed round from the
 * in-progress checkpoints, save it, and stop the live monitoring and GPS tracking. It then uploads
 * the recorded track and final position, writes a summary entry to the novedades book, and either
 * syncs that entry right away or schedules a background sync. Shared ViewModel state (the
 * in-progress checkpoints, the live job and the live context) is cleared once the round is saved.
 */
package com.example.ui

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.example.data.RondaEntity
import com.example.data.SyncWorkScheduler
import com.example.util.RondaGpsService
import kotlinx.coroutines.launch

/**
 * If no round is passed, the active round is used; if neither exists, only a warning message is
 * emitted.
 */
internal fun RemitoViewModel.finalizarRonda(ronda: RondaEntity? = null) {
    viewModelScope.launch {
        val targetRonda = ronda ?: activeRonda.value
        if (targetRonda != null) {
            // Capturar coordenadas GPS snapshot al momento de terminar la ronda
            val gpsStatus = companyLocationManager.status.value
            // Either coordinate can be null; that decides between the "Fin GPS" and "Fin sin GPS"
            // observation text and whether a final track point is uploaded.
            val finLat = gpsStatus.currentLat
            val finLng = gpsStatus.currentLng
            Log.d("GPS_TRACKING", "Evento [FIN_RONDA] registrado en Coordenadas: lat=$finLat, lng=$finLng")

            val horaSalidaStr = java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())
            val enCurso = _checkpointsEnCurso.value
            val detalleJson = if (enCurso.isNotEmpty()) {
                // Each checkpoint becomes "nombre|visitado|horaVisita|segundos", joined by ";",
                // e.g. "Portón|true|21:05:10|42"; seconds stay empty for unvisited points or
                // negative values.
                enCurso.joinToString(";") {
                    "${it.nombre}|${it.visitado}|${it.horaVisita}|${if (it.visitado && it.segundosDesdeAnterior >= 0) it.segundosDesdeAnterior.toString() else ""}"
                }
            } else {
                // With no in-progress checkpoints, the stored detail is reused, so the report
                // below parses whatever that string already holds.
                targetRonda.detallePuntosJson
            }
            // Al finalizar se cuenta siempre al menos un punto como verificado.
            val verificadosFinales = when {
                // Example: three checkpoints with none visited still gives 1 verified.
                enCurso.isNotEmpty() -> enCurso.count { it.visitado }.coerceAtLeast(1)
                else -> targetRonda.puntosVerificados.coerceAtLeast(1)
            }
            // The total never drops below the stored value: 4 in progress against 6 stored gives
            // 6.
            val totalPuntosFinales = if (enCurso.isNotEmpty()) enCurso.size.coerceAtLeast(targetRonda.totalPuntos) else targetRonda.totalPuntos

            val updatedRonda = targetRonda.copy(
                horaFin = horaSalidaStr,
                estado = "COMPLETADA",
                puntosVerificados = verificadosFinales,
                totalPuntos = totalPuntosFinales,
                detallePuntosJson = detalleJson,
                distanciaMetros = targetRonda.distanciaMetros,
                observaciones = "${targetRonda.observaciones} | " + (if (finLat != null && finLng != null) "Fin GPS: Lat $finLat, Lng $finLng" else "Fin sin GPS")
            )
            // The round is saved before the in-progress list is cleared and tracking stops, so the
            // finished state is stored first.
            rondaDao.updateRonda(updatedRonda)
            _checkpointsEnCurso.value = emptyList()
            detenerMonitoreoSeguridad()
            rondaLiveTrackingJob?.cancel()
            rondaLiveTrackingJob = null
            // Sin GPS actual se usa la última posición del servicio o el punto de inicio.
            val latFinal = finLat ?: RondaGpsService.ultimaLat ?: rondaLiveContext?.latInicio ?: 0.0
            val lngFinal = finLng ?: RondaGpsService.ultimaLng ?: rondaLiveContext?.lngInicio ?: 0.0
            rondaLiveContext = null
            companyLocationManager.stopContinuousUpdates()

            // Detener el servicio y volcar a la nube el recorrido detallado punto a punto.
            val appCtx = getApplication<android.app.Application>()
            // The points the stopped service returns are uploaded in batches of 400: 950 points go
            // as 400, 400 and 150.
            val puntosRecorrido = RondaGpsService.detener(appCtx)
            puntosRecorrido.chunked(400).forEach { bloque ->
                cloudSyncManager.syncRondaTrackBatch(updatedRonda.id, bloque.map { Triple(it.lat, it.lng, it.timestamp) })
            }
            cloudSyncManager.syncRondaLive(
                rondaId = updatedRonda.id,
                guardia = updatedRonda.guardia,
                sector = updatedRonda.objetivo,
                estado = updatedRonda.estado,
                lat = latFinal,
                lng = lngFinal,
                horaInicio = updatedRonda.horaInicio,
                puntosVerificados = updatedRonda.puntosVerificados,
                totalPuntos = updatedRonda.totalPuntos
            )
            // A closing track point is sent only when a live fix was captured at finish time.
            if (finLat != null && finLng != null) {
                cloudSyncManager.syncRondaTrackPoint(updatedRonda.id, finLat, finLng, System.currentTimeMillis())
            }

            // ── Notificar en el Libro de Novedades ───────────────────────────────
            // Armamos el informe detallado punto por punto, con hora de marcado
            // y el tiempo transcurrido desde la parada anterior.
            val etiquetaTipo = if (updatedRonda.tipoRonda == "PRIORITARIOS") "Recorrido de puntos prioritarios" else "Ronda completa"
            val resumenNovedad = buildString {
                append("Tipo: $etiquetaTipo\n")
                append("Sector: ${updatedRonda.objetivo} | Guardia: ${updatedRonda.guardia}\n")
                append("Inicio: ${updatedRonda.horaInicio} - Fin: ${updatedRonda.horaFin}\n")
                append("Puntos verificados: ${updatedRonda.puntosVerificados}/${updatedRonda.totalPuntos}\n")
                // Entries with fewer than two fields are skipped; a blank time prints "sin hora",
                // and seconds that are not an integer leave out the elapsed-time suffix.
                detalleJson.split(";").mapNotNull { punto ->
                    val partes = punto.split("|")
                    if (partes.size < 2) null else {
                        Triple(partes[0], partes[1] == "true", partes.getOrNull(2)?.takeIf { it.isNotBlank() } to partes.getOrNull(3)?.toIntOrNull())
                    }
                }.forEach { (nombre, marcado, datos) ->
                    val (hora, segundos) = datos
                    if (marcado) {
                        val tiempo = if (segundos != null) " (+${segundos}s desde el punto anterior)" else ""
                        append("  ✓ $nombre — ${hora ?: "sin hora"}$tiempo\n")
                    } else {
                        append("  ✗ $nombre — no marcado\n")
                    }
                }
            }.trim()
            val fechaFinHoy = dateStrFinalizacion()
            val novedadRegistrada = com.example.data.NovedadEntity(
                fecha = fechaFinHoy,
                hora = horaSalidaStr,
                tipo = "RONDA",
                titulo = "$etiquetaTipo finalizado - ${updatedRonda.objetivo}",
                detalle = resumenNovedad,
                guardiaResponsable = updatedRonda.guardia,
                prioridad = "INFORMATIVA"
            )
            // The returned id is copied into the entity for the cloud sync and used to mark it as
            // synced.
            val novedadInsertadaId = novedadDao.insertNovedad(novedadRegistrada)
            // The entry is marked synced only after a successful immediate sync; offline, disabled
            // auto-sync or a failed sync all fall back to scheduling a background sync.
            if (isOnline.value && cloudSyncManager.autoSyncEnabled) {
                val sincronizada = cloudSyncManager.syncNovedad(novedadRegistrada.copy(id = novedadInsertadaId))
                if (sincronizada) novedadDao.markAsSynced(novedadInsertadaId, System.currentTimeMillis())
                else SyncWorkScheduler.scheduleImmediateSync(appCtx)
            } else {
                SyncWorkScheduler.scheduleImmediateSync(appCtx)
            }

            _userMessage.emit("Ronda finalizada con éxito. Duración registrada y agregada al libro de novedades.")
        } else {
            _userMessage.emit("Atención: No hay ninguna ronda en curso para finalizar.")
        }
    }
}
