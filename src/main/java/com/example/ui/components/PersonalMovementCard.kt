/*
 * Draws one personnel movement as a card that holds no state. A coloured badge is chosen by
 * comparing tipo with ENTRADA, and a details column drops optional fields that are blank. A cloud
 * icon shows the sync state, and a delete button passes the tap to the caller's callback, so the
 * caller decides what deleting does.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.PersonalMovementEntity

/**
 * One personnel entry or exit of the PERSONAL list: type, person, document and company, time,
 * external-control mark and sync state, with a delete button.
 */
@Composable
fun PersonalMovementCard(entry: PersonalMovementEntity, onDelete: () -> Unit) {
    // The comparison is exact and case-sensitive, so any other value, such as SALIDA, a lowercase
    // entrada or a blank, gets the exit colour and the up arrow.
    val esEntrada = entry.tipo == "ENTRADA"
    val color = if (esEntrada) Color(0xFF059669) else Color(0xFFEA580C)
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The badge background is the same colour at 15% alpha, so the icon and text in full
            // colour stand out against it.
            Surface(shape = RoundedCornerShape(8.dp), color = color.copy(alpha = 0.15f)) {
                Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(if (esEntrada) Icons.Default.ArrowDownward else Icons.Default.ArrowUpward, null, Modifier.size(14.dp), tint = color)
                    Spacer(Modifier.width(4.dp))
                    // The raw tipo string is shown, so an unexpected value still appears as stored
                    // even though it is drawn in the exit colour.
                    Text(entry.tipo, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives this column whatever width the badge, the sync icon and the delete
            // button leave, so long names wrap instead of pushing the button off the card.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(entry.nombreCompleto, fontWeight = FontWeight.Bold)
                // Blank and whitespace-only parts are dropped before joining. For example, a
                // document of 12345678 with a blank company gives "12345678", both filled give
                // "12345678 · <company>", and both blank leave an empty line.
                Text(
                    listOf(entry.documentoLegajo, entry.empresaSector).filter { it.isNotBlank() }.joinToString(" · "),
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                if (entry.vehiculoPatente.isNotBlank()) Text("Móvil: ${entry.vehiculoPatente}", fontSize = 12.sp)
                if (entry.observaciones.isNotBlank()) Text(entry.observaciones, fontSize = 12.sp)
                // These three parts are joined without filtering, so a blank guard name leaves a
                // trailing " · ".
                Text("${entry.fecha} ${entry.hora} · ${entry.guardiaResponsable}", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (entry.esControlExterno) {
                    Text("CONTROL EXTERNO", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = Color(0xFF7C3AED))
                }
            }
            // Unlike the other icons, this one has a content description, so screen readers
            // announce whether the entry is synced.
            Icon(
                if (entry.isSynced) Icons.Default.CloudDone else Icons.Default.CloudOff,
                contentDescription = if (entry.isSynced) "Sincronizado" else "Pendiente de sincronizar",
                modifier = Modifier.size(16.dp),
                tint = if (entry.isSynced) Color(0xFF059669) else MaterialTheme.colorScheme.outline
            )
            // Delete runs on a single tap; any confirmation has to come from the onDelete the
            // caller supplies.
            IconButton(onClick = onDelete) {
                ComposableSingletonsPersonalMovementComponentsKt.deleteIcon(currentComposer, 0)
            }
        }
    }
}
