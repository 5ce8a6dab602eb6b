package com.example.ui.components

import androidx.compose.runtime.MutableState
import com.example.data.InventoryItemEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Looks a scanned code up in the inventory and shows the item, or "not found". A blank code, a
 * code read while a lookup runs, and the code whose result is on screen (the camera reads it in
 * every frame) are ignored.
 */
fun processScannedCode(
    scope: CoroutineScope,
    isSearching: MutableState<Boolean>,
    lastScannedCode: MutableState<String>,
    onLookupItem: suspend (String) -> InventoryItemEntity?,
    identifiedItem: MutableState<InventoryItemEntity?>,
    itemNotFound: MutableState<Boolean>,
    code: String
) {
    val cleanCode = code.trim()
    val showingIt = cleanCode == lastScannedCode.value && (identifiedItem.value != null || itemNotFound.value)
    if (cleanCode.isBlank() || isSearching.value || showingIt) return
    lastScannedCode.value = cleanCode
    isSearching.value = true
    scope.launch {
        try {
            applyLookupResult(onLookupItem(cleanCode), identifiedItem, itemNotFound, isSearching)
        } catch (e: Exception) {
            applyNotFound(identifiedItem, itemNotFound, isSearching)
        }
    }
}
