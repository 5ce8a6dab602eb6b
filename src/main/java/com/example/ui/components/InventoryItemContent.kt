/*
 * Turns a list of inventory items into per-index card content for a lazy list, binding each card
 * action to the item shown.
 */
package com.example.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.data.InventoryItemEntity

class InventoryItemContent(
    private val items: List<InventoryItemEntity>,
    private val onEditItem: (InventoryItemEntity) -> Unit,
    private val onStockChange: (String, Int) -> Unit,
    private val onStartRemitoFromItem: (InventoryItemEntity) -> Unit,
    private val itemToDelete: MutableState<InventoryItemEntity?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val item = items[index]
        // Delete only stores the item in itemToDelete for the caller to act on; stock buttons pass
        // codigo with +1 or -1.
        InventoryItemCard(
            item = item,
            onEdit = { onEditItem(item) },
            onDelete = { itemToDelete.value = item },
            onAdd = { onStockChange(item.codigo, 1) },
            onSubtract = { onStockChange(item.codigo, -1) },
            onStartRemito = { onStartRemitoFromItem(item) }
        )
    }
}
