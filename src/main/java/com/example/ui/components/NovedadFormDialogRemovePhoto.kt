/*
 * Deletes the photo at the captured index from attachedPhotos, so composables observing that list
 * recompose.
 */
package com.example.ui.components

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class NovedadFormDialogRemovePhoto(
    private val attachedPhotos: SnapshotStateList<String>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        attachedPhotos.removeAt(index)
    }
}
