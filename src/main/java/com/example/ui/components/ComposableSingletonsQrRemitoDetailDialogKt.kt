/*
 * Holds ready-made composable lambdas for a QR remito detail dialog: a close icon, three
 * icon-plus-label button contents and a centered QR header icon. Each is a val on a singleton
 * object, so it is built once and the same lambda instance is handed to every caller.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsQrRemitoDetailDialogKt {
  /**
   * Only this icon gets a content description ("Cerrar"); the button icons below pass null because
   * their Text label already names the action.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Cerrar", tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }
  
  /**
   * The RowScope receiver means this can only be invoked inside a row-scoped slot such as a
   * Button's content.
   */
  internal val printButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Print, null, Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text("Imprimir")
  }
  
  internal val shareButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Share, null, Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text("PDF / Mail")
  }
  
  /**
   * The gap is 8dp here, wider than the 6dp used by the print and share contents.
   */
  internal val registerIngresoButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Done, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Asentar Ingreso de Mercadería")
  }
  
  internal val qrHeaderIcon: @Composable () -> Unit = {
    Box(Modifier, Alignment.Center) {
      // The tint is a fixed ARGB color, unlike closeIcon, which follows the theme's
      // onSurfaceVariant.
      Icon(Icons.Default.QrCode, null, Modifier.size(26.dp), tint = Color(0xFF0284C7))
    }
  }
}
