package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.sp
import com.example.ui.RemitoViewModel

/**
 * The admin panel's emergency contacts: the list with delete, and the form to add a mail or a phone
 * (the guard safety alert goes by WhatsApp to the first phone).
 */
@Composable
fun ContactosSection(viewModel: RemitoViewModel) {
    val contactos by viewModel.contactos.collectAsState()
    var tipo by remember { mutableStateOf("TELEFONO") }
    var etiqueta by remember { mutableStateOf("") }
    var valor by remember { mutableStateOf("") }

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Contactos de Emergencia", fontWeight = FontWeight.Bold, fontSize = 14.sp)
        contactos.forEach { contacto ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(contacto.etiqueta, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                    Text("${if (contacto.tipo == "TELEFONO") "Teléfono" else "Mail"}: ${contacto.valor}", fontSize = 11.sp)
                }
                IconButton(onClick = { viewModel.eliminarContacto(contacto.id) }) { eliminarContactoIcon() }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (tipo == "EMAIL") Button(onClick = {}, content = mailButtonContent)
            else OutlinedButton(onClick = { tipo = "EMAIL" }, content = mailButtonContent)
            if (tipo == "TELEFONO") Button(onClick = {}, content = telefonoButtonContent)
            else OutlinedButton(onClick = { tipo = "TELEFONO" }, content = telefonoButtonContent)
        }
        OutlinedTextField(etiqueta, { etiqueta = it }, label = nombreEtiquetaLabel, singleLine = true,
            modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            valor, { valor = it },
            label = { Text(if (tipo == "TELEFONO") "Teléfono con código de país (ej: 5491122334455)" else "Correo electrónico") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = if (tipo == "TELEFONO") KeyboardType.Phone else KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )
        Button(
            onClick = {
                viewModel.agregarContacto(tipo, etiqueta, valor)
                etiqueta = ""
                valor = ""
            },
            enabled = etiqueta.isNotBlank() && valor.isNotBlank(),
            content = agregarContactoButtonContent
        )
    }
}
