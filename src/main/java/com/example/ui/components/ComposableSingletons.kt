/*
 * Builds four icon-and-label composables for the install notice, each held as one long-lived
 * lambda instance so that every composition reuses the same object instead of allocating a new
 * one. Each is created with composableLambdaInstance under a fixed integer key with tracked set to
 * false, then cast to a plain composable function type so that it fits any slot taking one. None
 * takes parameters or reads state.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lambdas componibles estables usadas por el aviso de instalación en línea.
 */
object ComposableSingletons {
    object AndroidOnlineInstallBannerKt {
        /**
         * Dismiss icon. It is the only one of the four with a non-null content description, so
         * screen readers announce it, while the others count as decorative. The fixed opaque color
         * overrides the tint the icon would otherwise take from its surroundings.
         */
        internal val hideNoticeIcon: @Composable () -> Unit = composableLambdaInstance(
            key = -1428451311,
            tracked = false,
            block = @Composable {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Ocultar aviso",
                    modifier = Modifier.size(16.dp),
                    tint = Color(0xFF059669)
                )
            }
        ) as @Composable () -> Unit

        /**
         * Row content, such as a button's content slot. None of these takes the RowScope receiver:
         * the Compose compiler wraps each block in a ComposableLambda, which only a
         * (Composer, Int) function type can be cast to.
         */
        internal val shareLinkContent: @Composable () -> Unit = composableLambdaInstance(
            key = -668180581,
            tracked = false,
            block = @Composable {
                Icon(
                    imageVector = Icons.Default.Share,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp)
                )
                // The 4 dp spacer keeps the 14 dp icon apart from the label when the caller's slot
                // places these children in a row.
                Spacer(modifier = Modifier.width(4.dp))
                // The bold weight sets this label apart from the Medium weight used by
                // qrGuideContent, at the same 11 sp size.
                Text("Compartir Link", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        ) as @Composable () -> Unit

        /**
         * Uses the same layout as shareLinkContent, with a 14 dp icon, a 4 dp gap and an 11 sp
         * label, but a different icon and weight.
         */
        internal val qrGuideContent: @Composable () -> Unit = composableLambdaInstance(
            key = -969629795,
            tracked = false,
            block = @Composable {
                Icon(
                    imageVector = Icons.Default.QrCode,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp)
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text("Código QR / Guía", fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        ) as @Composable () -> Unit

        /**
         * This icon has no label and a null description, so it carries no accessible text of its
         * own.
         */
        internal val copyLinkIcon: @Composable () -> Unit = composableLambdaInstance(
            key = -502906476,
            tracked = false,
            block = @Composable {
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp)
                )
            }
        ) as @Composable () -> Unit
    }
}
