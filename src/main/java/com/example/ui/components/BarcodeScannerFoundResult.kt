/*
 * Stores one lookup outcome in the shared scan state and ends the searching phase.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState
import com.example.data.InventoryItemEntity

fun applyLookupResult(
    found: InventoryItemEntity?,
    identifiedItem: MutableState<InventoryItemEntity?>,
    itemNotFound: MutableState<Boolean>,
    isSearching: MutableState<Boolean>
) {
    identifiedItem.value = found
    // A null result means no match, so the not-found flag is true exactly when identifiedItem is
    // null.
    itemNotFound.value = found == null
    isSearching.value = false
}
