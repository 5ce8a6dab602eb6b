/*
 * Reports an automatic impact-plus-immobility detection as a possible-fall security alert.
 */
package com.example.ui

internal fun RemitoViewModel.registrarDeteccionCaida() {
    registrarAlertaSeguridadGuardia(
        "Detección automática de impacto + inmovilidad sostenida (posible caída)"
    )
}
