/*
 * Lets the operator of this phone pick a preset user, change the current user's turno, enter a
 * custom user and save the main e-mail, each through a RemitoViewModel call. Choosing a preset row
 * or pressing the custom-user button selects and then closes the dialog. Changing the turno or
 * saving the e-mail leaves it open, so several settings can be changed in one visit. The typed
 * values live in plain remember state and are lost when the dialog leaves composition.
 */
package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.example.data.UserSessionManager
import com.example.ui.RemitoViewModel

/**
 * The operator of this phone: a preset user, the current user's turno, a custom user and the main
 * e-mail for reports and alerts. Every choice is kept in the user session, so it survives a restart.
 */
@Composable
fun UserSelectionDialog(viewModel: RemitoViewModel) {
    // Drives which radio button is checked, the turno heading and the turno button's label, so
    // each ViewModel update shows up here on the next recomposition.
    val current by viewModel.currentUser.collectAsState()
    val emailPrincipal by viewModel.emailPrincipal.collectAsState()
    var turnoMenu by remember { mutableStateOf(false) }
    var nombre by remember { mutableStateOf("") }
    var rol by remember { mutableStateOf("") }
    var turno by remember { mutableStateOf("") }
    var legajo by remember { mutableStateOf("") }
    // The starting value comes from emailPrincipal only on first composition, because remember has
    // no key; a later change to emailPrincipal does not overwrite what is being typed.
    var email by remember { mutableStateOf(emailPrincipal) }
    // Set when the ViewModel refuses the address and cleared on any edit, so the error shows only
    // until the user starts correcting it.
    var emailRefused by remember { mutableStateOf(false) }

    // Dismissing from outside also goes through closeUserSelectionDialog, so unsaved custom fields
    // and an unsaved e-mail are dropped.
    AlertDialog(
        onDismissRequest = viewModel::closeUserSelectionDialog,
        title = { Text("Operador de guardia") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // A row is checked only when its id equals the current user's id, so if the
                // current user matches no preset id, no row is checked. The row click and the
                // radio click run the same select-then-close pair.
                UserSessionManager.PRESET_USERS.forEach { user ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { viewModel.selectUser(user); viewModel.closeUserSelectionDialog() }
                    ) {
                        RadioButton(
                            selected = user.id == current.id,
                            onClick = { viewModel.selectUser(user); viewModel.closeUserSelectionDialog() }
                        )
                        Column {
                            Text(user.nombre)
                            Text("${user.rol} · ${user.legajo}", style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                HorizontalDivider(Modifier.padding(vertical = 10.dp))
                Text("Turno de ${current.nombre}", fontWeight = FontWeight.Bold)
                Box {
                    // The button shows the current user's turno and opens a menu of the standard
                    // turnos; picking one updates it and closes only the menu.
                    OutlinedButton(onClick = { turnoMenu = true }, modifier = Modifier.fillMaxWidth()) { Text(current.turno) }
                    DropdownMenu(expanded = turnoMenu, onDismissRequest = { turnoMenu = false }) {
                        UserSessionManager.ALL_STANDARD_TURNOS.forEach { opcion ->
                            DropdownMenuItem(
                                text = { Text(opcion) },
                                onClick = { viewModel.updateCurrentUserTurno(opcion); turnoMenu = false }
                            )
                        }
                    }
                }
                HorizontalDivider(Modifier.padding(vertical = 10.dp))
                Text("Usuario personalizado", fontWeight = FontWeight.Bold)
                // Free-text fields with no checks apart from the name; the values are passed as
                // typed, without trimming.
                OutlinedTextField(nombre, { nombre = it }, label = { Text("Nombre y apellido") }, singleLine = true)
                OutlinedTextField(rol, { rol = it }, label = { Text("Rol") }, singleLine = true)
                OutlinedTextField(turno, { turno = it }, label = { Text("Turno") }, singleLine = true)
                OutlinedTextField(legajo, { legajo = it }, label = { Text("Legajo") }, singleLine = true)
                Spacer(Modifier.height(6.dp))
                // Enabled only for a non-blank name; rol, turno and legajo may be empty.
                Button(
                    onClick = {
                        viewModel.updateCustomUser(nombre, rol, turno, legajo)
                        viewModel.closeUserSelectionDialog()
                    },
                    enabled = nombre.isNotBlank()
                ) { Text("Usar este usuario") }
                HorizontalDivider(Modifier.padding(vertical = 10.dp))
                Text("Correo principal (reportes y alertas)", fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it; emailRefused = false },
                    label = { Text("Correo electrónico") },
                    singleLine = true,
                    isError = emailRefused,
                    supportingText = if (emailRefused) ({ Text("Correo no válido") }) else null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
                // updateEmailPrincipal returns whether the address was accepted; a false result is
                // inverted into emailRefused, which shows "Correo no válido" under the field.
                TextButton(onClick = { emailRefused = !viewModel.updateEmailPrincipal(email) }) { Text("Guardar correo") }
            }
        },
        confirmButton = { TextButton(onClick = viewModel::closeUserSelectionDialog) { Text("Cerrar") } }
    )
}
