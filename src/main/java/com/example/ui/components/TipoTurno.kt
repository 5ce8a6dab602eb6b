/*
 * Lists the shift types, each with a display label and its length in hours.
 */
package com.example.ui.components

enum class TipoTurno(val etiqueta: String, val horas: Int) {
    M("Mañana (8h)", 8),
    T("Tarde (8h)", 8),
    N("Noche (8h)", 8),
    MT("Mañana + Tarde (12h)", 12),
    TN("Tarde + Noche (12h)", 12)
}
