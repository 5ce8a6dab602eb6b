/*
 * Applies pinch zoom and drag to a photo, keeping scale within 1x to 8x and the pan offset inside
 * the enlarged image's bounds.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pellizco y arrastre: escala entre 1x y 8x y limita el desplazamiento al borde de la imagen ampliada. */
internal suspend fun PointerInputScope.detectPhotoZoomTransform(
    scale: MutableFloatState,
    offset: MutableState<Offset>,
) {
    detectTransformGestures { _, pan, zoom, _ ->
        val current = scale.floatValue
        // Zoom multiplies the current scale: 1.5 times 0.5 gives 0.75, clamped to 1.
        val new = (current * zoom).coerceIn(1f, 8f)
        scale.floatValue = new
        if (new > 1f) {
            // Width 400 at scale 3 gives maxX 400, so x stays within ±400.
            val maxX = (size.width * (new - 1f)) / 2
            val maxY = (size.height * (new - 1f)) / 2
            offset.value = Offset(
                (offset.value.x + pan.x).coerceIn(-maxX, maxX),
                (offset.value.y + pan.y).coerceIn(-maxY, maxY),
            )
        } else {
            offset.value = Offset.Zero
        }
    }
}
