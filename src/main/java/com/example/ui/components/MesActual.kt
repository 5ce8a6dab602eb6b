package com.example.ui.components

import java.util.Calendar
import java.util.Locale

/** Month names in Spanish, indexed 0 = Enero .. 11 = Diciembre, as Calendar.MONTH counts them. */
internal val MESES_ES = listOf(
    "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
    "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"
)

/**
 * Mes de un año.
 * mes es 0-indexed (0 = Enero, 11 = Diciembre).
 */
internal data class MesActual(val anio: Int, val mes: Int) {
    /** Prefijo con formato "yyyy-MM" */
    fun prefix(): String = "%04d-%02d".format(Locale.getDefault(), anio, mes + 1)
    /**
     * mes must be 0..11 to index MESES_ES.
     */
    fun etiqueta(): String = "${MESES_ES[mes]} $anio"
    fun diasEnMes(): Int {
        val cal = Calendar.getInstance()
        // mes is passed 0-indexed as Calendar expects, and day 1 is always valid in any month.
        cal.set(anio, mes, 1)
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
    /**
     * December wraps to January of the next year: (anio, 11) becomes (anio + 1, 0).
     */
    fun siguiente(): MesActual = if (mes == 11) MesActual(anio + 1, 0) else MesActual(anio, mes + 1)
    fun anterior(): MesActual = if (mes == 0) MesActual(anio - 1, 11) else MesActual(anio, mes - 1)
}
