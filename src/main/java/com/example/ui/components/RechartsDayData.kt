/*
 * Holds one chart day's counts, and works out its totals again on each read.
 */
package com.example.ui.components

import java.util.Calendar

data class RechartsDayData(
    val index: Int,
    val calendar: Calendar,
    val dateIso: String,
    val dayAbbr: String,
    val dayNumber: String,
    val fullDateLabel: String,
    val entradas: Int,
    val salidasPersonal: Int,
    val salidasRemitos: Int,
    val includeRemitos: Boolean = true
) {
    /**
     * Remito exits count only when includeRemitos is true. For example, 5 entradas, 3 personal and
     * 2 remitos give a balance of 0, or 2 when remitos are excluded.
     */
    val totalSalidas: Int get() = salidasPersonal + (if (includeRemitos) salidasRemitos else 0)
    val totalMovimientos: Int get() = entradas + totalSalidas
    val balanceNeto: Int get() = entradas - totalSalidas
}
