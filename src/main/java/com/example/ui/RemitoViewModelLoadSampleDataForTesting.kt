/*
 * Loads test data in order: it seeds weekly movements, then inserts two novedades dated today
 * under the current user's name, and finally emits a confirmation message.
 */
package com.example.ui

import com.example.data.NovedadEntity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ─── Datos de ensayo ─────────────────────────────────────────────────────────

internal suspend fun RemitoViewModel.loadSampleDataForTesting() {
    seedWeeklyMovementsDirectly()
    // Both novedades share this yyyy-MM-dd string, so they fall on the same current day.
    val hoyStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    val uNombre = currentUser.value.nombre

    // Insert daily report
    val rep1 = NovedadEntity(
        fecha = hoyStr,
        hora = "09:15",
        tipo = "Ronda de Control",
        titulo = "Ronda Perimetral Sector Norte sin anomalías",
        detalle = "Se inspeccionaron portones 1 y 2, cámaras operativas y sensores activos.",
        guardiaResponsable = uNombre,
        prioridad = "NORMAL"
    )

    // Insert an incident event
    val rep2 = NovedadEntity(
        fecha = hoyStr,
        hora = "11:00",
        tipo = "Control Vehicular",
        titulo = "Inspección de camión de proveedores",
        detalle = "Verificación de documentación y precintos de seguridad correctos.",
        guardiaResponsable = currentUser.value.nombre,
        prioridad = "INFORMATIVA"
    )
    novedadDao.insertNovedad(rep1)
    novedadDao.insertNovedad(rep2)

    // This is emitted only after both inserts have returned.
    _userMessage.emit("✓ Datos de ensayo cargados para probar reporte dominical y gráfico")
}
