/*
 * Holds fixed pieces of composable content (icons, a banner row and button or field labels) that
 * are each built once, when this object is first used, and then reused on every composition. Each
 * piece is made by composableLambdaInstance with its own key and tracked = false, then cast to
 * Function2<Composer, Int, Unit>. Callers therefore invoke it with the current Composer and a
 * changed-flags Int rather than as an ordinary composable lambda. No block captures state. Theme
 * colors are read when the block runs, so the MaterialTheme in effect at the call site decides
 * those tints.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, capture-free composable lambdas used by the personal movement components.
// None takes a scope parameter: the Compose compiler wraps each block in a ComposableLambda too,
// and a wrapped block is only callable with (Composer, Int); a Function3 cast of it fails.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsPersonalMovementComponentsKt {
    /**
     * The tint is the theme's error color at 0.7 alpha, read on each call, so it follows the
     * active theme. The icon is fixed at 16dp.
     */
    internal val deleteIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = 627314138, tracked = false,
            block = @Composable {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = "Eliminar",
                    tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7f),
                    modifier = Modifier.size(16.dp)
                )
            },
        ) as Function2<Composer, Int, Unit>
    /**
     * No size or tint is given, so Icon's default size and the surrounding content color apply
     * wherever this is placed.
     */
    internal val closeIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = 409476096, tracked = false,
            block = @Composable {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Cerrar"
                )
            },
        ) as Function2<Composer, Int, Unit>
    /**
     * Takes no column scope: the Row sets its own padding and alignment, so the banner lays out
     * the same in any column.
     */
    internal val externalControlBanner: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = -1338103884, tracked = false,
            block = @Composable {
                // The Row's own 10dp padding and vertical centering keep the 18dp icon level with
                // the text block, even when the text wraps to several lines.
                Row(modifier = Modifier.padding(10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // contentDescription is null because the text beside it already carries the
                    // meaning.
                    Icon(
                        imageVector = Icons.Default.Security,
                        contentDescription = null,
                        tint = Color(0xFF7C3AED),
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    // The Text has no width modifier, so it takes the width left after the 18dp
                    // icon and 8dp spacer (26dp in all). The 14sp line height keeps the wrapped
                    // 11sp lines compact.
                    Text(
                        text = "Control externo en paralelo para supervisor o personal ajeno a la empresa de seguridad y control.",
                        fontSize = 11.sp,
                        color = Color(0xFF5B21B6),
                        lineHeight = 14.sp,
                    )
                }
            },
        ) as Function2<Composer, Int, Unit>
    /**
     * Icon, Spacer and Text are emitted without a Row of their own, so they line up only if the
     * caller's slot lays children out horizontally; the 6dp Spacer width gives a gap only in that
     * direction.
     */
    internal val entradaContent: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = 1458806101, tracked = false,
            block = @Composable {
                Icon(
                    imageVector = Icons.Default.ArrowDownward,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(text = "ENTRADA", fontWeight = FontWeight.Bold)
            },
        ) as Function2<Composer, Int, Unit>
    /**
     * Same layout as entradaContent, with the upward arrow and a different label.
     */
    internal val salidaContent: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = -1718627778, tracked = false,
            block = @Composable {
                Icon(
                    imageVector = Icons.Default.ArrowUpward,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(text = "SALIDA", fontWeight = FontWeight.Bold)
            },
        ) as Function2<Composer, Int, Unit>
    /**
     * Unlike the arrow icons, this one has a content description, so it is still announced when
     * used as the only content of its container. It is tinted with the theme's primary color at
     * 20dp.
     */
    internal val scanCredentialIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = 1204048810, tracked = false,
            block = @Composable {
                Icon(
                    imageVector = Icons.Default.QrCodeScanner,
                    contentDescription = "Escanear Credencial / C\u00f3digo",
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(20.dp),
                )
            },
        ) as Function2<Composer, Int, Unit>
    /**
     * No style is set, so the text takes the surrounding text style, such as a text field's label
     * style.
     */
    internal val movilPatenteLabel: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = -208053005, tracked = false,
            block = @Composable { Text(text = "M\u00f3vil / Patente") },
        ) as Function2<Composer, Int, Unit>
    /**
     * Called inside a button's content slot.
     */
    internal val cancelarContent: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            key = -269120602, tracked = false,
            block = @Composable { Text(text = "Cancelar") },
        ) as Function2<Composer, Int, Unit>
}
