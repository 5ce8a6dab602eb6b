/*
 * Keeps a remito only when it matches both a case-insensitive text search over number, plate,
 * names and exit reason, and the chosen status filter.
 */
package com.example.ui

import com.example.data.RemitoEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun filterRemitos(
    list: List<RemitoEntity>,
    query: String,
    filter: RemitoFilter,
): List<RemitoEntity> {
    val q = query.trim().lowercase(Locale.getDefault())
    // Today's date is built in both ISO and dd/MM/yyyy forms, because TODAY keeps fecha values
    // containing either one.
    val todayIso = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    val todayLocal = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())

    return list.filter { r ->
        val matchesSearch =
            q.isBlank() ||
                r.numeroRemito.lowercase().contains(q) ||
                r.patente.lowercase().contains(q) ||
                r.nombre.lowercase().contains(q) ||
                r.apellido.lowercase().contains(q) ||
                r.motivoSalida.lowercase().contains(q)

        val matchesFilter =
            when (filter) {
                RemitoFilter.ALL -> true
                RemitoFilter.TODAY -> r.fecha.contains(todayIso) || r.fecha.contains(todayLocal)
                RemitoFilter.PENDING -> !r.isSynced
                RemitoFilter.SYNCED -> r.isSynced
            }

        matchesSearch && matchesFilter
    }
}
