/*
 * Collects a visitor's entry in a dialog, turns it into a VisitanteEntity and hands it to
 * saveVisitante. Only the name is required. The other fields are trimmed, the plate is also
 * upper-cased, and the date, time and guard are added at save time. Visibility follows
 * showVisitanteFormDialog. This composable never calls closeVisitanteForm after saving, so the
 * form stays open until that flag turns false.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.data.VisitanteEntity
import com.example.ui.RemitoViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The visitor (external entry) form, shown while the ViewModel's visitor flag is set; saved
 * through saveVisitante with the entry time of now. A blank name is refused.
 */
@Composable
fun VisitanteFormDialog(viewModel: RemitoViewModel) {
    // Returning before any field state is declared means those states leave composition while the
    // form is hidden, so every new opening starts with empty fields.
    val show by viewModel.showVisitanteFormDialog.collectAsState()
    if (!show) return
    val user by viewModel.currentUser.collectAsState()
    // rememberSaveable keeps the typed values across a configuration change, such as a rotation,
    // while the form is open.
    var nombre by rememberSaveable { mutableStateOf("") }
    var dni by rememberSaveable { mutableStateOf("") }
    var empresa by rememberSaveable { mutableStateOf("") }
    var aQuienVisita by rememberSaveable { mutableStateOf("") }
    var motivo by rememberSaveable { mutableStateOf("") }
    var patente by rememberSaveable { mutableStateOf("") }
    var tarjeta by rememberSaveable { mutableStateOf("") }
    // The ART/insurance box starts checked; the guard must untick it for a visitor without cover.
    var artVigente by rememberSaveable { mutableStateOf(true) }
    // Plain remember is enough for this flag: it only shows the name error and is cleared again on
    // the next keystroke in the name field.
    var nombreFaltante by remember { mutableStateOf(false) }

    Dialog(onDismissRequest = viewModel::closeVisitanteForm) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(
                Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("Ingreso de Visitante", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = nombre,
                    onValueChange = { nombre = it; nombreFaltante = false },
                    label = { Text("Nombre y Apellido *") },
                    isError = nombreFaltante,
                    supportingText = if (nombreFaltante) { { Text("Ingrese el nombre") } } else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Optional fields share one single-line, full-width style and are never validated.
                VisitanteCampo(dni, { dni = it }, "DNI")
                VisitanteCampo(empresa, { empresa = it }, "Empresa / Contratista")
                VisitanteCampo(aQuienVisita, { aQuienVisita = it }, "Persona a quien visita")
                VisitanteCampo(motivo, { motivo = it }, "Motivo de la visita")
                VisitanteCampo(patente, { patente = it }, "Vehículo / Patente")
                VisitanteCampo(tarjeta, { tarjeta = it }, "Tarjeta de pase N°")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = artVigente, onCheckedChange = { artVigente = it })
                    Text("ART / seguro vigente")
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = viewModel::closeVisitanteForm) { Text("Cancelar") }
                    Spacer(Modifier.width(8.dp))
                    // A blank or whitespace-only name only raises the error flag, and nothing is
                    // saved; otherwise the entity is built and handed to saveVisitante.
                    Button(onClick = {
                        if (nombre.isBlank()) {
                            nombreFaltante = true
                        } else {
                            // Both the date and the time are formatted from this one instant, so
                            // an entry made just before midnight cannot get one day's date with
                            // the next day's time.
                            val ahora = Date()
                            // The saved values are trimmed, and the plate is also upper-cased, so
                            // " ab 123 cd " is stored as "AB 123 CD". guardiaResponsable is the
                            // current user's name at the moment of saving.
                            viewModel.saveVisitante(
                                VisitanteEntity(
                                    fecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ahora),
                                    horaIngreso = SimpleDateFormat("HH:mm", Locale.getDefault()).format(ahora),
                                    nombreCompleto = nombre.trim(),
                                    dni = dni.trim(),
                                    empresaOContratista = empresa.trim(),
                                    personaAQuienVisita = aQuienVisita.trim(),
                                    motivoVisita = motivo.trim(),
                                    vehiculoPatente = patente.trim().uppercase(),
                                    tarjetaPaseNumero = tarjeta.trim(),
                                    artSeguroVigente = artVigente,
                                    guardiaResponsable = user.nombre
                                )
                            )
                        }
                    }) { Text("Registrar ingreso") }
                }
            }
        }
    }
}

/**
 * A single-line, full-width text field for one optional visitor detail; it passes every edit
 * straight to the caller and does no checking of its own.
 */
@Composable
private fun VisitanteCampo(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}
