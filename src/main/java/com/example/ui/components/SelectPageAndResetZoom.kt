/*
 * Callback that makes a fixed page index current and resets zoom scale to 1 and pan offset to
 * zero, so the selected page opens unzoomed and centered.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Selección de página en el visor con reset de zoom. */
internal class SelectPageAndResetZoom(
    private val index: Int,
    private val currentIndex: MutableIntState,
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
) : () -> Unit {
    override fun invoke() {
        currentIndex.intValue = index
        scale.floatValue = 1f
        offset.value = Offset.Zero
    }
}
