/*
 * Builds the card for the remito at a list index. It marks the card as selected when its id
 * matches selectedRemito's id, and passes the shared syncing and online flags through unchanged.
 */
package com.example.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.data.RemitoEntity

/**
 * Clase para renderizar un ítem de remito en la lista.
 */
class RemitoListItem(
    private val items: List<RemitoEntity>,
    private val selectedRemito: RemitoEntity?,
    private val isSyncing: Boolean,
    private val isOnline: Boolean,
    private val onSelectRemito: (RemitoEntity) -> Unit
) {
    /**
     * This is declared as a LazyItemScope extension, so it can only be called inside a lazy list
     * item.
     */
    @Composable
    fun LazyItemScope.RemitoItem(index: Int) {
        // The index must be within the bounds of items, or the list lookup throws.
        val remito = items[index]
        // Selection is matched by id, not by reference, so a different instance with the same id
        // still shows as selected.
        val isSelected = selectedRemito?.id == remito.id
        RemitoCard(
            remito,
            isSelected,
            isSyncing,
            isOnline,
            { onSelectRemito(remito) }
        )
    }
}
