package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.example.data.UserSessionManager
import com.example.ui.AppTab
import com.example.ui.RemitoViewModel
import com.example.ui.ScannerTargetContext
import com.example.ui.finalizarRonda
import com.example.ui.loadSampleDataForTesting
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

private val FONDO_PANEL = Color(0xFF0F172A)

/**
 * RESUMEN: the operator and counts of the day, the quick actions (clock-in, rounds, supervisor, shift
 * relief, personal entry, roster, remitos, QR, Excel, sample data) and the recent movements.
 */
@Composable
fun ResumenTab(viewModel: RemitoViewModel) {
    val context = LocalContext.current
    val usuario by viewModel.currentUser.collectAsState()
    val totalRemitos by viewModel.totalCount.collectAsState()
    val pendientes by viewModel.pendingCount.collectAsState()
    val movimientos by viewModel.allPersonalMovements.collectAsState()
    val novedades by viewModel.allNovedades.collectAsState()
    val guardias by viewModel.activeGuardias.collectAsState()
    val visitantes by viewModel.activeVisitantes.collectAsState()
    val activeRonda by viewModel.activeRonda.collectAsState()
    val remitos by remember { viewModel.repository.allRemitos }.collectAsState(emptyList())
    var menuTurno by remember { mutableStateOf(false) }

    val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    val recientes = (movimientos.map { UnifiedRecentMovement.Personal(it) } + remitos.map { UnifiedRecentMovement.Remito(it) })
        .sortedByDescending { it.timestamp }
        .take(15)

    LazyColumn(Modifier.fillMaxSize().testTag("resumen"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Surface(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), RoundedCornerShape(12.dp), FONDO_PANEL) {
                Column(Modifier.padding(8.dp)) {
                    Row { BrandLabel(); ProBadge() }
                    Text("${usuario.nombre} · ${usuario.rol}", Modifier.padding(horizontal = 8.dp), color = Color.White,
                        fontWeight = FontWeight.Bold)
                    Box {
                        Box(Modifier.clickable { menuTurno = true }) { RelevarTurnoRow() }
                        DropdownMenu(menuTurno, { menuTurno = false }) {
                            UserSessionManager.ALL_STANDARD_TURNOS.forEach { turno ->
                                DropdownMenuItem(text = { Text(turno) }, onClick = {
                                    menuTurno = false
                                    viewModel.updateCurrentUserTurno(turno)
                                })
                            }
                        }
                    }
                    Text("Turno: ${usuario.turno}", Modifier.padding(horizontal = 8.dp), color = Color(0xFF94A3B8), fontSize = 11.sp)
                }
            }
        }
        item {
            Column(Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Contador("Remitos", totalRemitos, Modifier.weight(1f))
                    Contador("Pendientes", pendientes, Modifier.weight(1f))
                    Contador("Personal hoy", movimientos.count { fechaIso(it.fecha) == hoy }, Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Contador("Novedades hoy", novedades.count { fechaIso(it.fecha) == hoy }, Modifier.weight(1f))
                    Contador("Guardias activos", guardias.size, Modifier.weight(1f))
                    Contador("Visitantes", visitantes.size, Modifier.weight(1f))
                }
            }
        }
        item {
            Surface(Modifier.fillMaxWidth().padding(horizontal = 12.dp), RoundedCornerShape(12.dp), FONDO_PANEL) {
                Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    PanelControlProLabel()
                    OutlinedButton(onClick = viewModel::openGuardiaClockInDialog, Modifier.fillMaxWidth()) {
                        FichajeConFotoButtonContent()
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (activeRonda == null) {
                            Button(onClick = { viewModel.setTab(AppTab.RONDAS) }, Modifier.weight(1f)) { IniciarRondaButtonContent() }
                        } else {
                            Button(onClick = { viewModel.finalizarRonda(activeRonda) }, Modifier.weight(1f)) { FinalizarRondaButtonContent() }
                        }
                        Button(onClick = { viewModel.openPersonalFormDialog("ENTRADA", false) }, Modifier.weight(1f)) {
                            EntradaPersonalButtonContent()
                        }
                    }
                    OutlinedButton(onClick = viewModel::openSupervisorPanel, Modifier.fillMaxWidth()) {
                        SupervisorSeguridadButtonContent()
                    }
                    OutlinedButton(onClick = viewModel::openUserSelectionDialog, Modifier.fillMaxWidth()) { RelevarTurnoButtonContent() }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        OutlinedButton(onClick = { viewModel.setTab(AppTab.REPORTE) }, Modifier.weight(1f)) { TurnosYHorasButtonContent() }
                        OutlinedButton(onClick = { viewModel.setTab(AppTab.REPORTE) }, Modifier.weight(1f)) { RosterMensualButtonContent() }
                    }
                }
            }
        }
        item {
            Surface(Modifier.fillMaxWidth().padding(horizontal = 12.dp), RoundedCornerShape(12.dp), FONDO_PANEL) {
                Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    CargasRemitosHeader()
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Button(onClick = viewModel::openNewRemitoForm, Modifier.weight(1f)) { CargarRemitoButtonContent() }
                        Button(onClick = { viewModel.openBarcodeScanner(ScannerTargetContext.GLOBAL_LOOKUP) }, Modifier.weight(1f)) {
                            EscanearQrButtonContent()
                        }
                    }
                }
            }
        }
        item {
            Box(Modifier.fillMaxWidth().padding(horizontal = 12.dp).clip(RoundedCornerShape(12.dp)).background(FONDO_PANEL)
                .clickable { viewModel.exportExcelFile(context) }) {
                PlanillaExcelColumn()
            }
        }
        item {
            Row(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = { viewModel.viewModelScope.launch { viewModel.loadSampleDataForTesting() } }) {
                    CargarDatosEnsayoText()
                }
                OutlinedButton(onClick = { viewModel.setTab(AppTab.PERSONAL) }) { VerPersonalText() }
                OutlinedButton(onClick = { viewModel.setTab(AppTab.REMITOS) }) { VerRemitosText() }
            }
        }
        item {
            Text("Movimientos recientes", Modifier.padding(horizontal = 12.dp), fontWeight = FontWeight.Bold)
            if (recientes.isEmpty()) Text("Sin movimientos registrados", Modifier.padding(horizontal = 12.dp), fontSize = 12.sp)
        }
        resumenTabItemContent(
            recientes,
            onNavigateToTab = viewModel::setTab,
            onSelectRemito = { remito ->
                viewModel.selectRemito(remito)
                viewModel.setTab(AppTab.REMITOS)
            }
        )
        item { SpacerItem() }
    }
}

@Composable
private fun Contador(titulo: String, valor: Int, modifier: Modifier) {
    Surface(modifier, RoundedCornerShape(10.dp), tonalElevation = 2.dp) {
        Column(Modifier.padding(8.dp)) {
            Text("$valor", fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
            Text(titulo, fontSize = 10.sp)
        }
    }
}
