/*
 * Defines seven fixed constants; declaration order sets each constant's ordinal.
 */
package com.example.ui

enum class AppTab {
    RESUMEN, REMITOS, PERSONAL, NOVEDADES, RONDAS, INVENTARIO, REPORTE
}
