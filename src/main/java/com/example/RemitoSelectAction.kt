/*
 * Binds one RemitoEntity to a selection callback as a no-argument function, so invoking it calls
 * onSelect with that remito.
 */
package com.example

import com.example.data.RemitoEntity

class RemitoSelectAction(
    private val onSelect: (RemitoEntity) -> Unit,
    private val remito: RemitoEntity,
) : () -> Unit {
    override fun invoke() {
        selectRemito()
    }
    fun selectRemito() = onSelect(remito)
}
