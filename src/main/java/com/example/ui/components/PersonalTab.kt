/*
 * Builds the PERSONAL screen as one lazy list fed by three ViewModel flows: guards on duty,
 * visitors and personnel movements. The first item holds the action buttons, which only ask the
 * ViewModel to open a form or the clock-in dialog; PersonalDialogs composes those dialogs. Each
 * section begins with a title whose count comes from the collected list. Each row passes its own
 * entity back to the ViewModel for clock-out, visitor exit or deletion.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.PersonalItemContent
import com.example.PersonalItemsContentType
import com.example.PersonalItemsKey
import com.example.PersonalItemsNoContentType
import com.example.data.GuardiaTurnoEntity
import com.example.data.VisitanteEntity
import com.example.ui.RemitoViewModel

/**
 * The PERSONAL tab: buttons for an entry, an exit, an external control, a visitor and the guard's
 * clock-in; then the guards on duty (with their clock-out), the visitors (with their exit) and
 * the personnel movements.
 */
@Composable
fun PersonalTab(viewModel: RemitoViewModel) {
    val movimientos = viewModel.allPersonalMovements.collectAsState().value // one read per composition, as in RemitosTab
    val visitantes by viewModel.allVisitantes.collectAsState()
    val guardias by viewModel.activeGuardias.collectAsState()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        item {
            Column(Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The three buttons share the row through weight(1f), so each gets a third of
                    // the width.
                    AccionButton("Entrada", Icons.Default.ArrowDownward, Color(0xFF059669), Modifier.weight(1f)) {
                        viewModel.openPersonalForm("ENTRADA")
                    }
                    AccionButton("Salida", Icons.Default.ArrowUpward, Color(0xFFEA580C), Modifier.weight(1f)) {
                        viewModel.openPersonalForm("SALIDA")
                    }
                    AccionButton("Control externo", Icons.Default.Security, Color(0xFF7C3AED), Modifier.weight(1f)) {
                        // Control externo opens with ENTRADA as the starting type, with the
                        // external flag set; the form still lets the user switch to SALIDA.
                        viewModel.openPersonalForm("ENTRADA", isControlExterno = true)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    AccionButton("Visitante", Icons.Default.PersonAdd, Color(0xFF2563EB), Modifier.weight(1f)) {
                        viewModel.openVisitanteForm()
                    }
                    AccionButton("Toma de servicio", Icons.Default.Face, Color(0xFF0F766E), Modifier.weight(1f)) {
                        viewModel.openGuardiaClockIn()
                    }
                }
            }
        }
        // The count is the size of the list as the ViewModel gives it; which guards count as
        // active is decided there.
        item { SeccionTitulo("Guardias en servicio (${guardias.size})") }
        // The prefixes keep keys unique across the whole LazyColumn, which requires it: a guard
        // and a visitor both with id 5 become "guardia-5" and "visitante-5".
        items(guardias, key = { "guardia-${it.id}" }) { guardia ->
            GuardiaActivaRow(guardia) { viewModel.clockOutGuardia(guardia) }
        }
        // Only visitors with a blank exit time are counted, but all of them are listed. Three
        // visitors, one of whom left at 14:10, give "(2 en planta)".
        item { SeccionTitulo("Visitantes (${visitantes.count { it.horaSalida.isBlank() }} en planta)") }
        items(visitantes, key = { "visitante-${it.id}" }) { visitante ->
            VisitanteRow(visitante) { viewModel.registrarSalidaVisitante(visitante) }
        }
        item { SeccionTitulo("Movimientos de personal (${movimientos.size})") }
        // The count, the key helper and the row content read the same movimientos snapshot; the
        // "movimiento-" prefix keeps these keys apart from the guard and visitor keys.
        items(
            count = movimientos.size,
            key = PersonalItemsKey({ "movimiento-${it.id}" }, movimientos),
            contentType = PersonalItemsContentType(PersonalItemsNoContentType, movimientos),
            itemContent = { index -> PersonalItemContent(movimientos, viewModel::deletePersonalMovement)(this, index) }
        )
    }
}

/**
 * The small padding, the 11sp text and maxLines = 1 let three buttons fit in one row; a label that
 * is too long is cut rather than wrapped.
 */
@Composable
private fun AccionButton(texto: String, icono: ImageVector, color: Color, modifier: Modifier, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(containerColor = color),
        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 6.dp)
    ) {
        Icon(icono, null, Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        Text(texto, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/**
 * The section title has more space above than below, so it sits closer to the rows it introduces.
 */
@Composable
private fun SeccionTitulo(texto: String) {
    Text(
        texto,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold
    )
}

/** A guard on duty: face photo, name, file number, shift and objetivo, since when, and the clock-out. */
@Composable
private fun GuardiaActivaRow(guardia: GuardiaTurnoEntity, onClockOut: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(40.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                // A blank path shows the badge icon instead. The Box's circle clip plus
                // ContentScale.Crop fill the 40dp circle with the photo without distortion.
                if (guardia.fotoRostroPath.isNotBlank()) {
                    AsyncImage(guardia.fotoRostroPath, "Foto de ${guardia.nombre}", Modifier.size(40.dp), contentScale = ContentScale.Crop)
                } else {
                    Icon(Icons.Default.Badge, null, Modifier.size(20.dp))
                }
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(guardia.nombre, fontWeight = FontWeight.Bold)
                // As on the movement card, blank parts are dropped before joining, so a guard with
                // only a file number shows just that number.
                Text(
                    listOf(guardia.legajo, guardia.turno, guardia.objetivo).filter { it.isNotBlank() }.joinToString(" · "),
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text("En servicio desde ${guardia.horaEntrada}", fontSize = 11.sp)
            }
            // The clock-out runs on one tap; the row goes away only when the ViewModel's active
            // list no longer holds this guard.
            OutlinedButton(onClick = onClockOut) { Text("Relevo", fontSize = 12.sp) }
        }
    }
}

/** A visitor: name, company and host, entry time, and the exit time or the button that sets it. */
@Composable
private fun VisitanteRow(visitante: VisitanteEntity, onSalida: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(visitante.nombreCompleto, fontWeight = FontWeight.Bold)
                // A blank host is turned into "" and then dropped by the filter. A company "Obras
                // Sur" with host "Compras" gives "Obras Sur · visita a Compras", and with a blank
                // host gives "Obras Sur".
                Text(
                    listOf(visitante.empresaOContratista, visitante.personaAQuienVisita.takeIf { it.isNotBlank() }?.let { "visita a $it" } ?: "")
                        .filter { it.isNotBlank() }.joinToString(" · "),
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The if expression is the right-hand side of +, so the exit suffix is added only
                // once an exit time exists.
                Text(
                    "${visitante.fecha} · Ingreso ${visitante.horaIngreso}" +
                        if (visitante.horaSalida.isNotBlank()) " · Salida ${visitante.horaSalida}" else "",
                    fontSize = 11.sp
                )
            }
            // The exit button appears only while no exit time is stored; once one is set, the row
            // shows the time in its place.
            if (visitante.horaSalida.isBlank()) {
                OutlinedButton(onClick = onSalida) { Text("Registrar salida", fontSize = 12.sp) }
            }
        }
    }
}
