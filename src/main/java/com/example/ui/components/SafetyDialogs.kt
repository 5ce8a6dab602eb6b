package com.example.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.example.enviarAlertaGuardia
import com.example.ui.RemitoViewModel

/**
 * The safety side of the app, present on every tab: each guard safety alert (panic, unanswered check-in,
 * fall) goes by WhatsApp to the first phone contact; leaving the company area while the restriction is
 * on is logged; and the lone-worker "are you OK?" dialog while a check-in is pending.
 */
@Composable
fun SafetyDialogs(viewModel: RemitoViewModel) {
    val context = LocalContext.current
    val contactos = viewModel.contactos.collectAsState()
    val checkInPendiente by viewModel.checkInPendiente.collectAsState()
    val geofence by viewModel.geofenceStatus.collectAsState()

    LaunchedEffect(Unit) {
        viewModel.alertaSeguridadEvento.collect { motivo -> enviarAlertaGuardia(context, contactos, motivo) }
    }

    // Logged once each time the guard leaves the area, not again when the screen is rebuilt.
    val fueraDeZona = geofence.restrictionEnabled && geofence.isInsideCompany == false
    var salidaRegistrada by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(fueraDeZona) {
        if (fueraDeZona && !salidaRegistrada) viewModel.registrarAlertaZonaRestringida("fuera del perímetro de la empresa")
        salidaRegistrada = fueraDeZona
    }

    if (checkInPendiente) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("¿Estás bien?", fontWeight = FontWeight.Bold) },
            text = {
                Text("Control de trabajo solitario: confirmá dentro de los 2 minutos; si no, se enviará una alerta " +
                    "a tu contacto de emergencia.")
            },
            confirmButton = { Button(onClick = viewModel::confirmarEstoyBien) { Text("Estoy bien") } }
        )
    }
}
