/*
 * Draws one 48dp photo thumbnail in a lazy strip and lets a tap make it the current photo. The
 * class holds the photo list and three pieces of state shared with the caller: the selected index,
 * the zoom scale and the pan offset. A tap writes all three, so whatever reads them starts the new
 * photo at scale 1 with no offset.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

class PhotoZoomThumbnail(
    private val items: List<String>,
    private val currentIndex: MutableIntState,
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val photo = items[index]
        // Reading the shared index here means a tap on another thumbnail recomposes both, moving
        // the thick blue border.
        val isSel = index == currentIndex.intValue
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF1E293B))
                .border(if (isSel) 2.dp else 1.dp, if (isSel) Color(0xFF38BDF8) else Color(0xFF475569), RoundedCornerShape(8.dp))
                .clickable {
                    // Select this photo and reset the zoom state
                    currentIndex.intValue = index
                    // Without these resets the previous photo's zoom and pan would carry over to
                    // the new one.
                    scale.floatValue = 1f
                    offset.value = Offset.Zero
                }
                .testTag("thumb_zoom_$index"),
            contentAlignment = Alignment.Center
        ) {
            // The caption is 1-based, so index 0 reads "Foto 1".
            AsyncImage(model = photo, contentDescription = "Foto ${index + 1}", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The overlay comes after the image, so its translucent tint is drawn on top of the
            // selected photo.
            if (isSel) { Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0284C7).copy(alpha = 0.25f))) }
        }
    }
}
