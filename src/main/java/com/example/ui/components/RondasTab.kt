package com.example.ui.components

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewModelScope
import com.example.data.PuntoControlEntity
import com.example.requestUbicacionPermiso
import com.example.ui.RemitoViewModel
import com.example.ui.finalizarRonda
import com.example.ui.iniciarRonda
import com.example.util.GeofenceStatus
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.launch

/** Where the map looks when neither a checkpoint nor the guard has a position. */
private val CENTRO_MAPA_POR_DEFECTO = LatLng(-34.603722, -58.381592)

/** The checkpoints a round of tipoRonda visits: every control point, or only the priority ones. */
internal fun checkpointsDeRonda(puntos: List<PuntoControlEntity>, tipoRonda: String): List<CheckpointStatus> =
    puntos.filter { tipoRonda != "PRIORITARIOS" || it.esPrioritario }
        .map { CheckpointStatus(it.nombre, it.sector, it.latitud, it.longitud) }

/**
 * RONDAS: start a round over the control points, mark its checkpoints on the map and the list, finish
 * it; the geofence state, the panic alert and the last rounds.
 */
@Composable
fun RondasTab(viewModel: RemitoViewModel) {
    val activeRonda by viewModel.activeRonda.collectAsState()
    val checkpoints by viewModel.checkpointsEnCurso.collectAsState()
    val puntos by viewModel.allPuntosControl.collectAsState()
    val geofence by viewModel.geofenceStatus.collectAsState()
    val usuario by viewModel.currentUser.collectAsState()
    val rondas by viewModel.allRondas.collectAsState()
    var sector by rememberSaveable { mutableStateOf("Perímetro") }
    var tipoRonda by rememberSaveable { mutableStateOf("COMPLETA") }

    val permisoUbicacionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { concedido ->
        if (concedido) viewModel.checkLocation()
    }
    LaunchedEffect(Unit) {
        viewModel.pedirPermisoUbicacion.collect { requestUbicacionPermiso(permisoUbicacionLauncher) }
    }
    // After an app restart the round is still open but its checkpoints are gone from memory.
    val ronda = activeRonda
    LaunchedEffect(ronda?.id, puntos) {
        if (ronda != null) viewModel.restaurarCheckpointsSiVacio(checkpointsDeRonda(puntos, ronda.tipoRonda))
    }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp).testTag("rondas"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Spacer(Modifier.height(4.dp)) }
        item { GeofenceCard(geofence, onRefresh = viewModel::checkLocation, onRestriction = viewModel::toggleGeofenceRestriction) }
        if (ronda == null) {
            val aVisitar = checkpointsDeRonda(puntos, tipoRonda)
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Nueva ronda", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                        OutlinedTextField(sector, { sector = it }, label = { Text("Sector / Objetivo") },
                            singleLine = true, modifier = Modifier.fillMaxWidth())
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            FilterChip(tipoRonda == "COMPLETA", { tipoRonda = "COMPLETA" }, label = { Text("Ronda completa") })
                            FilterChip(tipoRonda == "PRIORITARIOS", { tipoRonda = "PRIORITARIOS" }, label = { Text("Solo prioritarios") })
                        }
                        if (aVisitar.isEmpty()) {
                            Text("No hay puntos de control para esta ronda. Cargalos en el panel de administración.",
                                color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                        } else {
                            Text("${aVisitar.size} puntos: " + aVisitar.joinToString { it.nombre }, fontSize = 12.sp)
                        }
                        Button(
                            onClick = {
                                viewModel.viewModelScope.launch {
                                    viewModel.iniciarRonda(aVisitar, usuario.nombre, sector.trim(), tipoRonda)
                                }
                            },
                            enabled = aVisitar.isNotEmpty() && sector.isNotBlank(),
                            modifier = Modifier.fillMaxWidth()
                        ) { IniciarRondaButtonContent() }
                    }
                }
            }
        } else {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Ronda en curso", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                        Text("${ronda.objetivo} · ${ronda.guardia} · desde ${ronda.horaInicio}", fontSize = 12.sp)
                        Text("Puntos verificados: ${checkpoints.count { it.visitado }}/${checkpoints.size}",
                            fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            item {
                RondaMapa(checkpoints, geofence.currentLat, geofence.currentLng,
                    Modifier.fillMaxWidth().height(220.dp))
            }
            itemsIndexed(checkpoints) { index, punto ->
                Row(
                    Modifier.fillMaxWidth().clickable { viewModel.marcarCheckpoint(index, ronda.horaInicio) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(punto.visitado, { viewModel.marcarCheckpoint(index, ronda.horaInicio) })
                    Column(Modifier.weight(1f)) {
                        Text(punto.nombre, fontWeight = FontWeight.SemiBold)
                        Text(punto.sector, fontSize = 11.sp)
                    }
                    if (punto.visitado) {
                        val demora = if (punto.segundosDesdeAnterior >= 0) " (+${punto.segundosDesdeAnterior}s)" else ""
                        Text(punto.horaVisita + demora, fontSize = 11.sp)
                    }
                }
            }
            item {
                Button(
                    onClick = { viewModel.finalizarRonda(ronda) },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    modifier = Modifier.fillMaxWidth()
                ) { FinalizarRondaButtonContent() }
            }
        }
        item {
            OutlinedButton(
                onClick = { viewModel.registrarAlertaSeguridadGuardia("Botón de pánico activado por el guardia") },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(Icons.Default.Warning, null)
                Spacer(Modifier.width(6.dp))
                Text("Alerta de pánico", fontWeight = FontWeight.Bold)
            }
        }
        if (rondas.isNotEmpty()) item { Text("Últimas rondas", fontWeight = FontWeight.Bold) }
        items(rondas.take(10), key = { it.id }) { r ->
            Text("${r.fecha} ${r.horaInicio}${if (r.horaFin.isNotBlank()) "-" + r.horaFin else ""} · ${r.objetivo} · " +
                "${r.estado} · ${r.puntosVerificados}/${r.totalPuntos}", fontSize = 12.sp)
        }
        item { Spacer(Modifier.height(60.dp)) }
    }
}

/** The company-area check: inside / outside / unknown, the position, and the restriction switch. */
@Composable
private fun GeofenceCard(status: GeofenceStatus, onRefresh: () -> Unit, onRestriction: (Boolean) -> Unit) {
    val (texto, color) = when (status.isInsideCompany) {
        true -> "Dentro del perímetro de la empresa" to Color(0xFF059669)
        false -> "Fuera del perímetro de la empresa" to Color(0xFFDC2626)
        null -> "Ubicación respecto de la empresa desconocida" to Color(0xFF64748B)
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(texto, color = color, fontWeight = FontWeight.Bold)
            if (status.currentLat != null && status.currentLng != null) {
                Text("GPS: %.6f, %.6f".format(java.util.Locale.US, status.currentLat, status.currentLng), fontSize = 11.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Restringir a la zona de la empresa", Modifier.weight(1f), fontSize = 12.sp)
                Switch(status.restrictionEnabled, onRestriction)
            }
            OutlinedButton(onClick = onRefresh) { Text("Actualizar ubicación", fontSize = 12.sp) }
        }
    }
}

/** The round's map (a Google Maps MapView), framed on the checkpoints and the guard by encuadrarMapa. */
@Composable
fun RondaMapa(checkpoints: List<CheckpointStatus>, guardiaLat: Double?, guardiaLng: Double?, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { context -> MapView(context).apply { onCreate(null); onResume() } },
        update = { mapView ->
            mapView.getMapAsync { map -> encuadrarMapa(map, checkpoints, guardiaLat, guardiaLng, CENTRO_MAPA_POR_DEFECTO) }
        },
        onRelease = { mapView -> mapView.onPause(); mapView.onDestroy() },
        modifier = modifier
    )
}
