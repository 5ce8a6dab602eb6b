package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * What a scanned remito QR says, with print and share of its PDF and the entry of the goods as a
 * remito.
 */
@Composable
fun QrRemitoDetailDialog(
    qr: QrParsedRemito,
    onDismiss: () -> Unit,
    onPrint: () -> Unit,
    onShare: () -> Unit,
    onRegister: () -> Unit
) {
    val labels = ComposableSingletonsQrRemitoDetailDialogKt
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth().testTag("dialog_qr_remito")) {
            Column(
                Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    labels.qrHeaderIcon()
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        Text("Remito por QR", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Text(qr.tipoComprobante, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    IconButton(onClick = onDismiss, content = labels.closeIcon)
                }
                Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFF10B981).copy(alpha = 0.15f)) {
                    Text(
                        qr.estadoValidacion,
                        color = Color(0xFF047857),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
                    )
                }
                QrRow("N° Remito", qr.numeroRemito)
                QrRow("Emisor", qr.emisorOProveedor)
                QrRow("CUIT", qr.cuit)
                QrRow("Fecha", qr.fecha)
                QrRow("Detalle", qr.itemsDescripcion)
                QrRow("Bultos", qr.bultos)
                if (qr.chofer.isNotBlank()) QrRow("Chofer", qr.chofer)
                if (qr.patente.isNotBlank()) QrRow("Patente", qr.patente)
                QrRow("Código", qr.rawCode)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onPrint, modifier = Modifier.weight(1f), content = labels.printButtonContent)
                    OutlinedButton(onClick = onShare, modifier = Modifier.weight(1f), content = labels.shareButtonContent)
                }
                Button(
                    onClick = onRegister,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0284C7)),
                    content = labels.registerIngresoButtonContent
                )
            }
        }
    }
}

@Composable
private fun QrRow(label: String, value: String) {
    Row {
        Text("$label:", modifier = Modifier.width(90.dp), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text(value, fontSize = 13.sp)
    }
}
