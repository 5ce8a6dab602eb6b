package com.example.ui

import android.util.Log

import com.example.data.RondaEntity
import com.example.ui.components.CheckpointStatus
import com.example.util.RondaGpsService

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ─── Ronda de vigilancia ──────────────────────────────────────────────────────

internal suspend fun RemitoViewModel.iniciarRonda(
    checkpointsIniciales: List<CheckpointStatus>,
    guardiaNombre: String,
    sector: String,
    tipoRonda: String
) {
    // The same count is stored on the row, in the live context and passed to the GPS service.
    val total = checkpointsIniciales.size
    val fecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    val horaInicio = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())

    // Actualizar estado GPS antes de iniciar
    companyLocationManager.checkLocation()
    // Read right after checkLocation so the start position reflects this check, not an older fix.
    val statusAntesDeInicio = companyLocationManager.status.value

    // Sin GPS: avisar al usuario y pedir el permiso de ubicación
    if (statusAntesDeInicio.currentLat == null || statusAntesDeInicio.currentLng == null) {
        // Returns before any insert, so no round row exists without start coordinates.
        _userMessage.emit("Sin GPS: activá la ubicación del teléfono y permití el acceso para iniciar la ronda.")
        _pedirPermisoUbicacion.emit(Unit)
        return
    }

    // Both are non-null here because of the check above.
    val latInicio = statusAntesDeInicio.currentLat
    val lngInicio = statusAntesDeInicio.currentLng

    Log.d("GPS_TRACKING", "Evento [INICIO_RONDA] registrado en Coordenadas: lat=$latInicio, lng=$lngInicio")

    // observaciones holds the start coordinates as text, for example "Inicio GPS: Lat -34.6,
    // Lng -58.4".
    val nuevaRonda = RondaEntity(
        fecha = fecha,
        horaInicio = horaInicio,
        guardia = guardiaNombre,
        objetivo = sector,
        tipoRonda = tipoRonda,
        estado = "EN_CURSO",
        totalPuntos = total,
        observaciones = "Inicio GPS: Lat $latInicio, Lng $lngInicio"
    )
    // The id returned by the insert links the live context and the GPS service to this row.
    val rondaId = rondaDao.insertRonda(nuevaRonda)

    // Actualizar StateFlows en vivo
    _checkpointsEnCurso.value = checkpointsIniciales
    // The verified counter restarts at zero for the new round.
    _puntosVerificadosEnVivo.value = 0

    // Disparar tracking de seguridad
    iniciarMonitoreoSeguridad()

    rondaLiveContext = RemitoViewModel.RondaLiveContext(
        rondaId = rondaId,
        guardiaNombre = guardiaNombre,
        sector = sector,
        horaInicio = horaInicio,
        checkpointsTotales = total,
        latInicio = latInicio,
        lngInicio = lngInicio
    )

    _userMessage.emit("¡Ronda iniciada correctamente! El sistema ha registrado la hora y ubicación.")
    companyLocationManager.startContinuousUpdates { }

    // Cancela loops viejos de ronda anterior si existían
    rondaLiveTrackingJob?.cancel()
    // Cleared before the service starts so no earlier loop keeps running for this round.
    rondaLiveTrackingJob = null

    // Inicia el servicio de GPS de la ronda
    RondaGpsService.iniciar(
        context = getApplication(),
        rondaId = rondaId,
        guardiaNombre = guardiaNombre,
        sector = sector,
        horaInicio = horaInicio,
        checkpointsTotales = total,
        latInicio = latInicio,
        lngInicio = lngInicio
    )
}
