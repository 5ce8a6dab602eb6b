/*
 * Holds fixed composable lambdas for the photo zoom dialog's controls: a sensor-quality badge,
 * close icons for the zoom view and the crop mode, a save-crop check, a crop icon, and
 * previous/next photo arrows. Each lambda is created once, when the object is first accessed, so
 * callers reuse the same instance on every recomposition. None takes parameters, so they cannot
 * change with dialog state, and the caller supplies click handling and placement.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Crop
import androidx.compose.material.icons.filled.Hd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the photo zoom dialog.
internal object ComposableSingletonsPhotoZoomDialogKt {
    /**
     * Draws an icon, a 3dp gap and a bold 9sp label in one vertically centred row. The padding
     * sits on the Row itself, so the badge keeps the same inset wherever it is placed.
     */
    internal val sensorQualityBadge: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // read only the text label beside it.
            Icon(
                Icons.Default.Hd,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = Color(0xFF38BDF8)
            )
            Spacer(Modifier.width(3.dp))
            Text(
                "M\u00c1X. CALIDAD SENSOR",
                color = Color(0xFFE0F2FE),
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * This is the only icon here with no size modifier, so it uses Icon's default size.
     */
    internal val closeZoomIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Cerrar Zoom", tint = Color.White)
    }

    internal val cancelCropIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Cancelar recorte",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    /**
     * At 22dp, the save check is drawn slightly larger than the 20dp crop and navigation icons.
     */
    internal val saveCropIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Check,
            contentDescription = "Guardar recorte",
            modifier = Modifier.size(22.dp),
            tint = Color(0xFF10B981)
        )
    }

    internal val cropIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Crop,
            contentDescription = "Recortar bordes",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    /**
     * AutoMirrored icons flip in right-to-left layouts, so this arrow points toward the start edge
     * in either direction.
     */
    internal val previousPhotoIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Foto anterior",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    internal val nextPhotoIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = "Foto siguiente",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }
}
