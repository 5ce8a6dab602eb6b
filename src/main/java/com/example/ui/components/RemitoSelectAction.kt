package com.example.ui.components

import com.example.data.RemitoEntity

/**
 * Acción para seleccionar un remito de la lista.
 */
class RemitoSelectAction(
    private val onSelectRemito: (RemitoEntity) -> Unit,
    private val remito: RemitoEntity
) : () -> Unit {
    /**
     * Each instance always selects the same remito it was built with.
     */
    override fun invoke() {
        onSelectRemito(remito)
    }
}
