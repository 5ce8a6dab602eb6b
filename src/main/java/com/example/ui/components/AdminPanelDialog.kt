/*
 * Builds the supervisor control panel as a wide dialog that reads maintenance-lock and user state
 * from RemitoViewModel and sends each button, switch and PIN action back to it. The top-level
 * composable lambdas hold fixed labels, icons and button bodies. Those typed RowScope.() -> Unit
 * fit the content slot of Button and OutlinedButton, and the plain ones fit label and icon slots.
 * Only the two PIN fields and the PIN result message live in the dialog itself. Everything else
 * comes from view-model flows, so the panel redraws whenever those flows emit.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.example.ui.RemitoViewModel

/**
 * Badge placed in the header row between the title column and the close button; its padding only
 * spaces the text, and no background is drawn behind it.
 */
val supervisorLabel = @Composable {
    Text(
        "SUPERVISOR",
        color = Color(0xFF059669),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

/**
 * The content description lets screen readers announce the close button, which has no visible
 * text.
 */
val closePanelIcon = @Composable {
    Icon(Icons.Default.Close, "Cerrar panel")
}

/**
 * Panel buttons share one layout of a 16 dp icon, a 4 dp gap and 12 sp text; the icon passes a
 * null content description because the text beside it already names the action.
 */
val verCodigoButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Code, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Ver Código", fontSize = 12.sp)
}

val ajustesNubeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Settings, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Ajustes Nube", fontSize = 12.sp)
}

val depurarButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.CleaningServices, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Depurar", fontSize = 12.sp)
}

/**
 * Field labels are passed as slots, so OutlinedTextField places them as floating labels around the
 * typed value.
 */
val pinActualLabel = @Composable {
    Text("PIN Actual")
}

val nuevoPinLabel = @Composable {
    Text("Nuevo PIN (mínimo 4 dígitos)")
}

val guardarNuevoPinContent: @Composable RowScope.() -> Unit = {
    Text("Guardar Nuevo PIN", fontSize = 12.sp)
}

val editarPuntoIcon = @Composable {
    Icon(Icons.Default.Edit, "Editar punto", modifier = Modifier.size(18.dp))
}

/**
 * The tint is read from MaterialTheme when this lambda runs, so it follows whichever theme wraps
 * the caller.
 */
val eliminarPuntoIcon = @Composable {
    Icon(Icons.Default.Close, "Eliminar", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error)
}

/**
 * The example text in these labels is only a hint; nothing in these lambdas parses or checks the
 * values.
 */
val nombreLabel = @Composable { Text("Nombre (ej: CP-1 Portón Principal)") }

val sectorLabel = @Composable { Text("Sector (ej: Ingreso)") }

val latitudLabel = @Composable { Text("Latitud") }

val longitudLabel = @Composable { Text("Longitud") }

val cancelarButtonContent: @Composable RowScope.() -> Unit = { Text("Cancelar", fontSize = 12.sp) }

val eliminarContactoIcon = @Composable {
    Icon(Icons.Default.Close, "Eliminar", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error)
}

/**
 * Contact buttons use a smaller 14 dp icon and 11 sp text than the panel buttons above.
 */
val mailButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Email, null, modifier = Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Mail", fontSize = 11.sp)
}

val telefonoButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Call, null, modifier = Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Teléfono", fontSize = 11.sp)
}

val nombreEtiquetaLabel = @Composable { Text("Nombre / Etiqueta (ej: Supervisor García)") }

val agregarContactoButtonContent: @Composable RowScope.() -> Unit = {
    Text("Agregar Contacto", fontSize = 12.sp)
}

val cerrarSesionButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Logout, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text("Cerrar Sesión Administrador", fontSize = 12.sp)
}

val volverButtonContent: @Composable RowScope.() -> Unit = {
    Text("Volver al Sistema", fontSize = 12.sp)
}

/**
 * The supervisor's control panel, open while the admin session is unlocked: maintenance lock,
 * script code, cloud settings, purge of synced remitos, PIN change, control points, contacts and
 * logout.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AdminPanelDialog(viewModel: RemitoViewModel) {
    // collectAsState without an initial value means both are state flows. Any emission recomposes
    // the dialog, so the switch and header show the view model's current values.
    val isMaintenanceLocked by viewModel.isMaintenanceLocked.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    // PIN input is kept only in remembered local state. It is lost when the dialog leaves
    // composition and reaches the view model only when the save button is pressed.
    var pinActual by remember { mutableStateOf("") }
    var nuevoPin by remember { mutableStateOf("") }
    // Null hides the result line. Otherwise it keeps the last message from changeAdminPin until
    // the next attempt replaces it.
    var pinMessage by remember { mutableStateOf<String?>(null) }
    // usePlatformDefaultWidth = false drops the platform's dialog width cap so that
    // fillMaxWidth(0.95f) below takes effect. Back press or a tap outside calls closeAdminPanel,
    // the same call as the close icon and the bottom button.
    Dialog(onDismissRequest = viewModel::closeAdminPanel, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.95f).heightIn(max = 730.dp),
            shape = RoundedCornerShape(20.dp),
            tonalElevation = 6.dp
        ) {
            // The surface caps height at 730 dp, so on short windows or with long sections the
            // whole column scrolls instead of clipping.
            Column(Modifier.padding(20.dp).verticalScroll(rememberScrollState())) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Panel de Control", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
                        // user is dereferenced directly, so currentUser must hold a non-null value
                        // while the panel is shown.
                        Text(user.nombre, style = MaterialTheme.typography.labelSmall)
                    }
                    supervisorLabel()
                    IconButton(onClick = viewModel::closeAdminPanel, content = closePanelIcon)
                }
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Bloqueo Operativo / Mantenimiento", fontWeight = FontWeight.Bold)
                        Text(
                            "Quien no sea supervisor no puede registrar nuevas salidas ni usar la cámara.",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The new checked value is ignored. The switch only asks the view model to
                    // toggle, and its position comes back through isMaintenanceLocked, so if the
                    // toggle leaves the flow unchanged, the switch stays where it was. The test
                    // tag lets UI tests find it.
                    Switch(
                        checked = isMaintenanceLocked,
                        onCheckedChange = { viewModel.toggleMaintenanceLock() },
                        modifier = Modifier.testTag("switch_maintenance_lock")
                    )
                }
                Spacer(Modifier.height(12.dp))
                // FlowRow is the reason for the ExperimentalLayoutApi opt-in. It wraps the three
                // buttons onto a new line when the dialog is too narrow to fit them side by side.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedButton(onClick = viewModel::openGuideDialog, content = verCodigoButtonContent)
                    OutlinedButton(onClick = viewModel::openSettingsDialog, content = ajustesNubeButtonContent)
                    // Purge calls purgeSyncedRecords directly with no arguments, so which records
                    // count as synced is decided entirely in the view model.
                    OutlinedButton(onClick = viewModel::purgeSyncedRecords, content = depurarButtonContent)
                }
                HorizontalDivider(Modifier.padding(vertical = 12.dp))
                Text("Cambiar PIN de supervisor", fontWeight = FontWeight.Bold)
                // NumberPassword only selects a numeric keyboard, and the visual transformation
                // only masks the text; neither filters input. Digit and length checks, such as the
                // 4-digit minimum named in the label, rest with changeAdminPin.
                OutlinedTextField(
                    value = pinActual,
                    onValueChange = { pinActual = it },
                    label = pinActualLabel,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = nuevoPin,
                    onValueChange = { nuevoPin = it },
                    label = nuevoPinLabel,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(6.dp))
                // changeAdminPin returns an ok flag and a message. The message is shown either
                // way, but the fields are cleared only on success, so a failed attempt can be
                // corrected without retyping. For example, a rejected current PIN leaves both
                // fields filled and shows the returned message below the button.
                Button(
                    onClick = {
                        val (ok, message) = viewModel.changeAdminPin(pinActual, nuevoPin)
                        pinMessage = message
                        if (ok) { pinActual = ""; nuevoPin = "" }
                    },
                    content = guardarNuevoPinContent
                )
                pinMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                HorizontalDivider(Modifier.padding(vertical = 12.dp))
                // Both sections receive the same view model, so their edits go through the same
                // state the rest of the panel reads.
                PuntosControlSection(viewModel)
                HorizontalDivider(Modifier.padding(vertical = 12.dp))
                ContactosSection(viewModel)
                HorizontalDivider(Modifier.padding(vertical = 12.dp))
                // The error color sets logout apart from the neutral actions; it calls
                // logoutAdmin, not closeAdminPanel.
                OutlinedButton(
                    onClick = viewModel::logoutAdmin,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    content = cerrarSesionButtonContent
                )
                // This button closes through the same closeAdminPanel call as the header icon and
                // a dismiss request, without calling logoutAdmin.
                Button(onClick = viewModel::closeAdminPanel, modifier = Modifier.fillMaxWidth(), content = volverButtonContent)
            }
        }
    }
}
