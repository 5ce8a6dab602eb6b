/*
 * Stateless Compose pieces for a summary screen: dot-and-caption headers, small badge labels,
 * button content fragments, an export card and an end-of-list spacer. None of them take
 * parameters, hold state or handle clicks, so any action or selection logic belongs to the caller
 * that hosts them. Functions declared on RowScope only lay out an icon, a gap and a label, and
 * they depend on an enclosing Row, such as a Button content lambda, for alignment and spacing.
 * Text is hardcoded, and all but PrioridadLabel use fixed colours rather than theme colours.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── RESUMEN TAB CONTENT ──────────────────────────────────────────────────────

@Composable fun BrandLabel() {
    // Width works out to 8dp of padding, a 7dp dot, a 6dp gap, the text, then 8dp of padding. The
    // caller's container supplies any background or shape.
    Row(Modifier.padding(horizontal=8.dp, vertical=4.dp), verticalAlignment=Alignment.CenterVertically) {
        Box(Modifier.size(7.dp).clip(CircleShape).background(Color(0xFF00F2FE)))
        Spacer(Modifier.width(6.dp))
        // The wide letterSpacing together with ExtraBold sets this caption apart from the 9sp
        // section headers below.
        Text("ACME SYSTEMS", color=Color(0xFFE0F2FE), fontSize=10.sp,
            fontWeight=FontWeight.ExtraBold, letterSpacing=1.sp)
    }
}

/**
 * The badge has no background or shape of its own, so it relies on a surrounding Surface or chip
 * for contrast.
 */
@Composable fun ProBadge() {
    Text("PRO", modifier=Modifier.padding(horizontal=4.dp, vertical=1.dp),
        color=Color(0xFF7DD3FC), fontSize=9.sp, fontWeight=FontWeight.Bold)
}

/**
 * Because it extends RowScope, this can only be called inside a Row-like scope. The null
 * contentDescription means screen readers announce only the label.
 */
@Composable fun RowScope.TurnosYHorasButtonContent() {
    Icon(Icons.Default.Today, null, Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    // maxLines=1 keeps the label on one line when the button is narrow. It shares the Today icon
    // with RosterMensualButtonContent, so only the text tells them apart.
    Text("Turnos y Horas", fontSize=10.sp, fontWeight=FontWeight.SemiBold, maxLines=1)
}

@Composable fun RowScope.RosterMensualButtonContent() {
    Icon(Icons.Default.Today, null, Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Roster Mensual", fontSize=10.sp, fontWeight=FontWeight.SemiBold, maxLines=1)
}

/**
 * This version wraps itself in a padded Row and needs no RowScope receiver, unlike
 * RelevarTurnoButtonContent further down, which is meant for button content.
 */
@Composable fun RelevarTurnoRow() {
    Row(Modifier.padding(horizontal=8.dp, vertical=4.dp), verticalAlignment=Alignment.CenterVertically) {
        Icon(Icons.Default.Sync, null, Modifier.size(12.dp), tint=Color(0xFF38BDF8))
        Spacer(Modifier.width(4.dp))
        Text("Relevar Turno \u25be", color=Color(0xFF38BDF8), fontSize=10.sp, fontWeight=FontWeight.Bold)
    }
}

@Composable fun PrioridadLabel() {
    // It takes its colour from MaterialTheme, so it follows the active theme. Every other label
    // here uses a fixed colour.
    Text("PRIORIDAD", modifier=Modifier.padding(horizontal=6.dp, vertical=2.dp),
        color=MaterialTheme.colorScheme.primary, fontSize=9.sp, fontWeight=FontWeight.Bold)
}

@Composable fun PanelControlProLabel() {
    Row(Modifier.padding(horizontal=8.dp, vertical=3.dp), verticalAlignment=Alignment.CenterVertically) {
        // The 6dp dot and the 3dp vertical padding match CargasRemitosHeader, which keeps the two
        // section headers aligned when they are stacked.
        Box(Modifier.size(6.dp).clip(CircleShape).background(Color(0xFF34D399)))
        Spacer(Modifier.width(6.dp))
        Text("PANEL DE CONTROL PRO - SEGURIDAD", color=Color(0xFFA7F3D0),
            fontSize=9.sp, fontWeight=FontWeight.Bold, letterSpacing=0.5.sp)
    }
}

/**
 * The larger 18dp icon and 8dp gap give this primary action more weight than the 14dp, 4dp pattern
 * used for secondary buttons.
 */
@Composable fun RowScope.FichajeConFotoButtonContent() {
    Icon(Icons.Default.Face, null, Modifier.size(18.dp), tint=Color(0xFF059669))
    Spacer(Modifier.width(8.dp))
    Text("Fichaje con foto", fontSize=12.sp, fontWeight=FontWeight.ExtraBold)
}

/**
 * The start and stop contents use the same 17dp icon and 11sp text. Swapping between them
 * therefore does not change the button's size except through the label length.
 */
@Composable fun RowScope.IniciarRondaButtonContent() {
    Icon(Icons.Default.PlayArrow, null, Modifier.size(17.dp))
    Spacer(Modifier.width(4.dp))
    Text("Iniciar Ronda", fontSize=11.sp, fontWeight=FontWeight.Bold)
}

@Composable fun RowScope.FinalizarRondaButtonContent() {
    Icon(Icons.Default.Stop, null, Modifier.size(17.dp))
    Spacer(Modifier.width(4.dp))
    Text("Finalizar Ronda", fontSize=11.sp, fontWeight=FontWeight.Bold)
}

/**
 * The icon tint is fixed here, so the enclosing button's content colour affects only the text.
 */
@Composable fun RowScope.SupervisorSeguridadButtonContent() {
    Icon(Icons.Default.Security, null, Modifier.size(18.dp), tint=Color(0xFF38BDF8))
    Spacer(Modifier.width(6.dp))
    Text("Supervisor de Seguridad", fontSize=12.sp, fontWeight=FontWeight.Bold)
}

@Composable fun RowScope.RelevarTurnoButtonContent() {
    Icon(Icons.Default.Schedule, null, Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Relevar Turno", fontSize=10.sp, fontWeight=FontWeight.Bold)
}

@Composable fun RowScope.EntradaPersonalButtonContent() {
    Icon(Icons.Default.ArrowDownward, null, Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Entrada Personal", fontSize=10.sp, fontWeight=FontWeight.Bold)
}

// ── CARGAS & REMITOS ─────────────────────────────────────────────────────────

@Composable fun CargasRemitosHeader() {
    // Its layout is identical to PanelControlProLabel, and only the colours and caption differ.
    Row(Modifier.padding(horizontal=8.dp, vertical=3.dp), verticalAlignment=Alignment.CenterVertically) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(Color(0xFF60A5FA)))
        Spacer(Modifier.width(6.dp))
        Text("CONTROL DE CARGAS & REMITOS QR", color=Color(0xFFBFDBFE),
            fontSize=9.sp, fontWeight=FontWeight.Bold, letterSpacing=0.5.sp)
    }
}

@Composable fun RowScope.CargarRemitoButtonContent() {
    Icon(Icons.Default.Add, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Cargar Remito", fontSize=11.sp, fontWeight=FontWeight.Bold)
}

/**
 * The QR scanner icon here is decorative only. Scanning has to be wired up by the caller's
 * onClick.
 */
@Composable fun RowScope.EscanearQrButtonContent() {
    Icon(Icons.Default.QrCodeScanner, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Escanear QR", fontSize=11.sp, fontWeight=FontWeight.Bold)
}

// ── PLANILLA EXCEL ────────────────────────────────────────────────────────────

@Composable fun PlanillaExcelColumn() {
    // A 12dp padding applies on every side of the card body.
    Column(Modifier.padding(12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement=Arrangement.SpaceBetween,
            verticalAlignment=Alignment.CenterVertically) {
            // With an 18dp icon centred in a 32dp box, each side has 7dp of margin. SpaceBetween
            // pushes the XLS badge to the opposite edge.
            Box(Modifier.size(32.dp).clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF065F46).copy(0.35f)), contentAlignment=Alignment.Center) {
                Icon(Icons.Default.TableChart, null, Modifier.size(18.dp), tint=Color(0xFF34D399))
            }
            // The Surface supplies the rounded background that XlsEmailLabel lacks on its own.
            Surface(shape=RoundedCornerShape(6.dp), color=Color(0xFF064E3B)) {
                XlsEmailLabel()
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("Planilla Excel", color=Color.White, fontSize=12.sp, fontWeight=FontWeight.Bold)
        Text("Exportar y enviar mail", color=Color(0xFF94A3B8), fontSize=10.sp)
    }
}

@Composable fun XlsEmailLabel() {
    Text(".XLS / EMAIL", modifier=Modifier.padding(horizontal=5.dp, vertical=2.dp),
        color=Color(0xFFA7F3D0), fontSize=8.sp, fontWeight=FontWeight.Bold)
}

// ── ACTION BUTTON ROW2 COMPOSABLES ───────────────────────────────────────────

@Composable fun RowScope.CargarDatosEnsayoText() { Text("Cargar Datos de Ensayo") }
/**
 * VerPersonalText and VerRemitosText set 11sp text, while CargarDatosEnsayoText above relies on
 * the default style from the enclosing theme or button.
 */
@Composable fun RowScope.VerPersonalText() {
    Text("Ver Personal", fontSize=11.sp)
}
@Composable fun RowScope.VerRemitosText() {
    Text("Ver Remitos", fontSize=11.sp)
}

// ── END-OF-LIST SPACER ────────────────────────────────────────────────────────

@Composable fun LazyItemScope.SpacerItem() { Spacer(Modifier.height(60.dp)) }

/**
 * Like ProBadge, this has padding but no background, so its contrast depends on the container it
 * is placed in.
 */
@Composable fun ControlExtBadge() {
    Text("CONTROL EXT.", modifier=Modifier.padding(horizontal=4.dp, vertical=1.dp),
        color=Color(0xFF6D28D9), fontSize=9.sp, fontWeight=FontWeight.Bold)
}
