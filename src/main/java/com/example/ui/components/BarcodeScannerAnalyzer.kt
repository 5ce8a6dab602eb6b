/*
 * Forwards a decoded barcode string to processScannedCode together with the shared scan state
 * holders, unchanged. Only the argument order differs: the code moves to the last position.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState
import com.example.data.InventoryItemEntity
import kotlinx.coroutines.CoroutineScope

fun scanCodeAnalyzed(
    code: String,
    scope: CoroutineScope,
    isSearching: MutableState<Boolean>,
    lastScannedCode: MutableState<String>,
    onLookupItem: suspend (String) -> InventoryItemEntity?,
    identifiedItem: MutableState<InventoryItemEntity?>,
    itemNotFound: MutableState<Boolean>
) {
    processScannedCode(scope, isSearching, lastScannedCode, onLookupItem, identifiedItem, itemNotFound, code)
}
