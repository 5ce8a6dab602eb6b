package com.example.ui

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal suspend fun RemitoViewModel.generarRotacionRoster(
    fechaInicio: String,
    fechaFin: String,
    guardias: List<String>,
    diasTrabajo: Int,
    diasDescanso: Int,
    sector: String,
    turno: String,
) {
    // With no guard there is nobody to assign, and the rotation below would divide by zero.
    if (guardias.isEmpty()) return
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    // Unparseable dates end the call without saving anything or showing a message.
    val start = sdf.parse(fechaInicio) ?: return
    val end = sdf.parse(fechaFin) ?: return
    val cal = Calendar.getInstance()
    cal.time = start
    var dayCount = 0
    var assignedCount = 0

    // Con una sola guardia se alternan dias de trabajo y de descanso segun
    // diasTrabajo/diasDescanso. Con dos o mas guardias, se rota entre ellas
    // por bloques de "diasTrabajo" dias, asignando todos los dias.
    if (guardias.size == 1) {
        val guardia = guardias.first()
        // Clamped to 1 to avoid modulo by zero; with 5 work and 2 rest, days 0-4 of every 7 are
        // assigned.
        val cicloCompleto = (diasTrabajo + diasDescanso).coerceAtLeast(1)
        var dayIndex = 0
        // Both ends are inclusive; an end before the start assigns nothing.
        while (!cal.time.after(end)) {
            if (dayIndex % cicloCompleto < diasTrabajo) {
                val fecha = sdf.format(cal.time)
                guardarRotacionEntity(
                    fecha,
                    sector,
                    turno,
                    guardia,
                )
                assignedCount++
            }
            // Rest days also advance the calendar, so the cycle follows calendar days.
            cal.add(Calendar.DAY_OF_YEAR, 1)
            dayIndex++
        }
        _userMessage.emit(
            "✓ Rotación generada: $guardia ($diasTrabajo" + "x" + "$diasDescanso) — $assignedCount turno(s) asignado(s)",
        )
    } else {
        // Clamped to 1; with diasTrabajo 2 and guards A, B, days go A, A, B, B, A.
        val diasPorBloque = diasTrabajo.coerceAtLeast(1)
        while (!cal.time.after(end)) {
            val bloque = dayCount / diasPorBloque
            val guardia = guardias[bloque % guardias.size]
            val fecha = sdf.format(cal.time)
            guardarRotacionEntity(
                fecha,
                sector,
                turno,
                guardia,
            )
            assignedCount++
            cal.add(Calendar.DAY_OF_YEAR, 1)
            dayCount++
        }
        _userMessage.emit(
            "✓ Rotación generada entre ${guardias.size} guardias (bloques de $diasTrabajo días) — $assignedCount turno(s) asignado(s)",
        )
    }
}
