package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One line of the RESUMEN recent movements: a personal entry / exit or a remito. */
@Composable
fun RecentMovementRow(movement: UnifiedRecentMovement, onClick: () -> Unit) {
    val (icono, color) = when (movement) {
        is UnifiedRecentMovement.Remito -> Icons.Default.LocalShipping to Color(0xFF2563EB)
        is UnifiedRecentMovement.Personal ->
            if (movement.movement.tipo == "SALIDA") Icons.Default.ArrowUpward to Color(0xFFDC2626)
            else Icons.Default.ArrowDownward to Color(0xFF059669)
    }
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icono, null, Modifier.size(18.dp), tint = color)
            Spacer(Modifier.width(8.dp))
            Text(movement.titulo, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, fontSize = 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (movement is UnifiedRecentMovement.Personal && movement.movement.esControlExterno) ControlExtBadge()
            Text("${movement.fecha} ${movement.hora}", fontSize = 10.sp)
        }
        Text(movement.subtitulo, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (movement.detalle.isNotBlank()) {
            Text(movement.detalle, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Text("Responsable: ${movement.responsable}", fontSize = 10.sp, color = Color(0xFF64748B))
    }
    HorizontalDivider()
}
