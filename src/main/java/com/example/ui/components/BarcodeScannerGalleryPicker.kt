/*
 * Decodes barcodes from a picked image and sends the first one down the same processing path as
 * live scans. isSearching is raised only while the image is decoded. It is lowered before
 * processScannedCode takes over. An empty result or an error is shown to the user as a toast and
 * does not touch the item state.
 */
package com.example.ui.components

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.InventoryItemEntity
import com.example.util.BarcodeScannerHelper
import kotlinx.coroutines.CoroutineScope

suspend fun scanGalleryImage(
    context: Context,
    uri: Uri,
    isSearching: MutableState<Boolean>,
    scope: CoroutineScope,
    lastScannedCode: MutableState<String>,
    onLookupItem: suspend (String) -> InventoryItemEntity?,
    identifiedItem: MutableState<InventoryItemEntity?>,
    itemNotFound: MutableState<Boolean>
) {
    try {
        isSearching.value = true
        val codes = BarcodeScannerHelper.scanUri(context, uri)
        isSearching.value = false
        if (codes.isNotEmpty()) {
            // Only the first decoded code is used, and any other codes in the list are ignored.
            processScannedCode(scope, isSearching, lastScannedCode, onLookupItem, identifiedItem, itemNotFound, codes.first())
        } else {
            Toast.makeText(context, "No se detectó ningún código legible en la imagen", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        // Cleared here too, so a failure does not leave the searching flag stuck on.
        isSearching.value = false
        Toast.makeText(context, "Error procesando imagen: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
