/*
 * Collects one personnel movement and hands it to the ViewModel. The dialog composes only while
 * the ViewModel's show flag is true, takes its starting type and external-control mark from the
 * ViewModel, and keeps the typed fields in saveable local state. A scan started from the document
 * field comes back as the ViewModel's active scanned item and is copied into that field, while an
 * item already present when the dialog opened is ignored. On submit the name is checked, the
 * current date and time are stamped, the text is trimmed and the entity goes to
 * savePersonalMovement; this code does not clear the show flag after saving.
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.data.PersonalMovementEntity
import com.example.ui.RemitoViewModel
import com.example.ui.ScannerTargetContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The personnel entry / exit form, shown while the ViewModel's personal flag is set, opened with
 * its type and external-control mark. The labels come from
 * ComposableSingletonsPersonalMovementComponentsKt. The credential can be scanned: an item the
 * scanner identifies while the form is open fills the document field. A blank name is refused.
 */
@Composable
fun PersonalMovementFormDialog(viewModel: RemitoViewModel) {
    val show by viewModel.showPersonalFormDialog.collectAsState()
    // Returning before any state is remembered means that when the flag drops, all local state
    // leaves composition, so reopening starts with empty fields, a fresh type and a fresh opening
    // snapshot.
    if (!show) return
    // Used only as the starting value of tipo, so a change to the ViewModel's type while the
    // dialog is open does not move the local choice.
    val tipoInicial by viewModel.personalFormTipo.collectAsState()
    val esControlExterno by viewModel.personalFormIsControlExterno.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val escaneado by viewModel.activeScannedItem.collectAsState()
    // Captured once on first composition. Say the ViewModel still holds item A from an earlier
    // scan when the form opens: A is ignored, and a later scan that yields item B fills the field
    // with B's codigo.
    val escaneadoAlAbrir = remember { escaneado }
    // rememberSaveable keeps the choice and the typed text across configuration changes such as
    // rotation while the dialog stays shown.
    var tipo by rememberSaveable { mutableStateOf(tipoInicial) }
    var nombre by rememberSaveable { mutableStateOf("") }
    var documento by rememberSaveable { mutableStateOf("") }
    var empresa by rememberSaveable { mutableStateOf("") }
    var patente by rememberSaveable { mutableStateOf("") }
    var observaciones by rememberSaveable { mutableStateOf("") }
    // Plain remember, so the missing-name error mark is lost on rotation while the typed name
    // survives.
    var nombreFaltante by remember { mutableStateOf(false) }

    // Keyed on the scanned value, so the effect reruns each time the flow emits a value that is
    // not equal to the previous key.
    LaunchedEffect(escaneado) {
        val item = escaneado
        // The check is by identity (!==): an equal but distinct item is accepted, and if nothing
        // was scanned at opening, any non-null item is used. The scan overwrites whatever was
        // typed.
        if (item != null && item !== escaneadoAlAbrir) documento = item.codigo
    }

    // A back press or an outside tap calls the same close as the X and Cancel buttons, and nothing
    // typed is saved.
    Dialog(onDismissRequest = viewModel::closePersonalForm) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            // The scroll lets the six sections stay reachable on short screens or while the
            // keyboard covers part of the dialog.
            Column(
                Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Registro de Personal",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    IconButton(onClick = viewModel::closePersonalForm) {
                        ComposableSingletonsPersonalMovementComponentsKt.closeIcon(currentComposer, 0)
                    }
                }
                // The same flag is written into the saved entity, so this banner and the stored
                // mark always agree.
                if (esControlExterno) {
                    Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F3FF))) {
                        ComposableSingletonsPersonalMovementComponentsKt.externalControlBanner(currentComposer, 0)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // These two buttons are the only way to change tipo, and they set exactly the
                    // strings that the card's ENTRADA check compares against.
                    TipoButton(tipo == "ENTRADA", Color(0xFF059669), { tipo = "ENTRADA" }, Modifier.weight(1f)) {
                        ComposableSingletonsPersonalMovementComponentsKt.entradaContent(currentComposer, 0)
                    }
                    TipoButton(tipo == "SALIDA", Color(0xFFEA580C), { tipo = "SALIDA" }, Modifier.weight(1f)) {
                        ComposableSingletonsPersonalMovementComponentsKt.salidaContent(currentComposer, 0)
                    }
                }
                OutlinedTextField(
                    value = nombre,
                    onValueChange = { nombre = it; nombreFaltante = false },
                    label = { Text("Nombre y Apellido *") },
                    isError = nombreFaltante,
                    supportingText = if (nombreFaltante) { { Text("Ingrese el nombre") } } else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = documento,
                    onValueChange = { documento = it },
                    label = { Text("DNI / Legajo") },
                    trailingIcon = {
                        IconButton(onClick = { viewModel.openBarcodeScanner(ScannerTargetContext.PERSONAL_FORM) }) {
                            ComposableSingletonsPersonalMovementComponentsKt.scanCredentialIcon(currentComposer, 0)
                        }
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = empresa,
                    onValueChange = { empresa = it },
                    label = { Text("Empresa / Sector") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = patente,
                    onValueChange = { patente = it },
                    label = { ComposableSingletonsPersonalMovementComponentsKt.movilPatenteLabel(currentComposer, 0) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // This is the only field without singleLine, so observations can span several
                // lines.
                OutlinedTextField(
                    value = observaciones,
                    onValueChange = { observaciones = it },
                    label = { Text("Observaciones") },
                    modifier = Modifier.fillMaxWidth()
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = viewModel::closePersonalForm) {
                        ComposableSingletonsPersonalMovementComponentsKt.cancelarContent(currentComposer, 0)
                    }
                    Spacer(Modifier.width(8.dp))
                    // isBlank catches empty and whitespace-only names alike; "   " shows the error
                    // and saves nothing.
                    Button(onClick = {
                        if (nombre.isBlank()) {
                            nombreFaltante = true
                        } else {
                            // A single Date feeds both formats, so the date and time come from the
                            // same instant. Two separate Date() calls at 23:59:59.999 could pair
                            // one day's date with the next minute's 00:00.
                            val ahora = Date()
                            // The date is stored as yyyy-MM-dd and the time as 24-hour HH:mm, both
                            // in the default locale. Every text field is trimmed, and the plate is
                            // also upper-cased, so " ab123cd " is stored as "AB123CD".
                            viewModel.savePersonalMovement(
                                PersonalMovementEntity(
                                    fecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ahora),
                                    hora = SimpleDateFormat("HH:mm", Locale.getDefault()).format(ahora),
                                    tipo = tipo,
                                    nombreCompleto = nombre.trim(),
                                    documentoLegajo = documento.trim(),
                                    empresaSector = empresa.trim(),
                                    vehiculoPatente = patente.trim().uppercase(),
                                    observaciones = observaciones.trim(),
                                    guardiaResponsable = user.nombre,
                                    esControlExterno = esControlExterno
                                )
                            )
                        }
                    }) { Text("Registrar $tipo") }
                }
            }
        }
    }
}

/** ENTRADA / SALIDA choice: filled in its colour when chosen, outlined otherwise. */
@Composable
private fun TipoButton(
    elegido: Boolean,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier,
    content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit
) {
    // The chosen button is filled in its colour and the other uses the default outlined style;
    // both show the same content, so only the fill marks the selection.
    if (elegido) {
        Button(onClick = onClick, modifier = modifier, colors = ButtonDefaults.buttonColors(containerColor = color), content = content)
    } else {
        OutlinedButton(onClick = onClick, modifier = modifier, content = content)
    }
}
