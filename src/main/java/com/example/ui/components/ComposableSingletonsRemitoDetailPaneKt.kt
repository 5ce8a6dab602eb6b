/*
 * Holds fixed Compose content for the remito detail pane: a delete-dialog title, button labels and
 * icon-plus-text rows. Each lambda is built once as a property value and reused on every
 * recomposition. Lambdas typed with a RowScope receiver fit RowScope content slots such as
 * Material 3 button content, and the plain ones fit slots without a receiver.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Static composable contents shared by the remito detail pane (dialog texts and button contents).
object ComposableSingletonsRemitoDetailPaneKt {
  internal val deleteDialogTitle: @Composable () -> Unit = {
    Text("¿Eliminar Remito?")
  }
  internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
    Text("Eliminar")
  }
  internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
  }
  /**
   * This is the only icon here with a content description ("Cerrar"), so screen readers announce
   * it; the other icons pass null because each one except the delete icon sits next to a text
   * label.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(
      Icons.Default.Close,
      "Cerrar"
    )
  }
  /**
   * Uses a more compact layout than the other buttons: a 15dp icon, a 4dp gap and 11sp bold text,
   * against 18dp, 6dp and 12sp for print and share.
   */
  internal val zoomButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.Default.ZoomIn,
      null,
      Modifier.size(15.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text(
      "Zoom Ultra HD",
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }
  internal val printButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.Default.Print,
      null,
      Modifier.size(18.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
      "Imprimir PDF",
      fontSize = 12.sp
    )
  }
  internal val shareButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.Default.Share,
      null,
      Modifier.size(18.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
      "Compartir PDF",
      fontSize = 12.sp
    )
  }
  /**
   * Keeps the 18dp icon size but uses a 4dp gap and the default text size.
   */
  internal val editButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.Default.Edit,
      null,
      Modifier.size(18.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text("Editar")
  }
  /**
   * Holds only an icon, sized 18dp like the other action icons.
   */
  internal val deleteIcon: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.Default.Delete,
      null,
      Modifier.size(18.dp)
    )
  }
}
