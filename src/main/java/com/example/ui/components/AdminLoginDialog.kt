package com.example.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.example.data.AdminAuthManager
import com.example.ui.RemitoViewModel

/**
 * Supervisor PIN login. With no PIN stored yet, the first valid PIN entered becomes the PIN.
 * A correct PIN closes the dialog and runs the action that asked for it.
 */
@Composable
fun AdminLoginDialog(viewModel: RemitoViewModel) {
    val firstPin = remember { !viewModel.adminAuthManager.isPinConfigured() }
    var pin by remember { mutableStateOf("") }
    var refused by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = viewModel::closeAdminLogin,
        icon = { Icon(Icons.Default.Lock, null) },
        title = { Text(if (firstPin) "Crear PIN de supervisor" else "Acceso de supervisor") },
        text = {
            Column {
                Text(
                    if (firstPin) "Primer inicio: el PIN que ingreses (mínimo ${AdminAuthManager.MIN_PIN} números) queda como PIN de supervisor."
                    else "Ingresá el PIN de supervisor."
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = it.filter { c -> c.isDigit() }; refused = false },
                    label = { Text("PIN") },
                    singleLine = true,
                    isError = refused,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.testTag("input_admin_pin"),
                )
                if (refused) {
                    Text(
                        if (firstPin) "El PIN debe tener al menos ${AdminAuthManager.MIN_PIN} números" else "PIN incorrecto",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        confirmButton = { Button(onClick = { refused = !viewModel.verifyAdminPin(pin) }) { Text("Ingresar") } },
        dismissButton = { TextButton(onClick = viewModel::closeAdminLogin) { Text("Cancelar") } }
    )
}
