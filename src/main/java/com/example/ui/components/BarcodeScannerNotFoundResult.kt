/*
 * Puts the shared scan state into the no-match result: it drops any earlier item, sets not-found
 * and ends searching.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState
import com.example.data.InventoryItemEntity

fun applyNotFound(
    identifiedItem: MutableState<InventoryItemEntity?>,
    itemNotFound: MutableState<Boolean>,
    isSearching: MutableState<Boolean>
) {
    identifiedItem.value = null
    itemNotFound.value = true
    isSearching.value = false
}
