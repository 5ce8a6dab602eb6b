/*
 * Draws one thumbnail for a lazy list: the image source at the given index in items loads into a
 * 64 dp square with rounded corners and a border, with a small magnifier badge in its lower right
 * corner. Tapping the square passes the whole photos list and the tapped index to the optional
 * callback.
 */
package com.example.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * One index both picks the image from items and goes to the callback along with photos, so the two
 * lists are read at the same position.
 */
class NovedadCardItemContent(
    private val items: List<String>,
    private val onPhotoClick: ((List<String>, Int) -> Unit)?,
    private val photos: List<String>
) {
    /**
     * When onPhotoClick is null, the thumbnail still responds to taps, but a tap does nothing.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val item = items[index]
        // The clip cuts the image to 8 dp corners, and the border draws the same shape on top of
        // it.
        val modifier = with(Modifier) {
            size(64.dp)
                .clip(RoundedCornerShape(8.dp))
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.outlineVariant,
                    shape = RoundedCornerShape(8.dp)
                )
        }
            .clickable { onPhotoClick?.invoke(photos, index) }
        androidx.compose.foundation.layout.Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            coil.compose.AsyncImage(
                model = item,
                contentDescription = "Foto novedad ${index + 1}",
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = androidx.compose.ui.layout.ContentScale.Crop
            )
            // The badge sets its own alignment, which overrides the box's top-start default.
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(2.dp),
                shape = RoundedCornerShape(4.dp),
                color = Color.Black.copy(alpha = 0.4f)
            ) {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(12.dp)
                )
            }
        }
    }
}
