/*
 * Toggles a photo between unzoomed and 3.5x zoom on double tap, writing into the caller's scale
 * and offset state.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Doble toque: vuelve a la vista original o amplía a 3.5x hacia el punto tocado. */
internal suspend fun PointerInputScope.detectPhotoZoomTap(
    scale: MutableFloatState,
    offset: MutableState<Offset>,
) {
    detectTapGestures(
        onDoubleTap = { tapOffset ->
            if (scale.floatValue > 1.2f) {
                scale.floatValue = 1f
                offset.value = Offset.Zero
            } else {
                // Scale up to 1.2 counts as unzoomed, so a double tap after pinching to 1.1 zooms
                // in.
                scale.floatValue = 3.5f
                val centerX = size.width / 2f
                val centerY = size.height / 2f
                // Tap (100, 200) in a 400x600 area gives offset (200, 200).
                offset.value = Offset(
                    (centerX - tapOffset.x) * 2f,
                    (centerY - tapOffset.y) * 2f,
                )
            }
        },
    )
}
