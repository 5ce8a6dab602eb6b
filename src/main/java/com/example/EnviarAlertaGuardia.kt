/*
 * Sends a guard safety alert over WhatsApp to the first contact whose tipo is "TELEFONO". The
 * alert carries the current local time and the given reason.
 */
package com.example

import android.content.Context
import androidx.compose.runtime.State
import com.example.ui.components.enviarAlertaWhatsApp
import com.example.util.Contacto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun enviarAlertaGuardia(context: Context, allContactos: State<List<Contacto>>, motivo: String) {
    // Primer contacto de tipo teléfono.
    val contactoGuardia = allContactos.value.firstOrNull { it.tipo == "TELEFONO" }
    
    // Si no hay teléfono, no se envía la alerta
    val telefonoDestino = contactoGuardia?.valor ?: ""
    
    // A contact whose valor is blank or only whitespace also skips the alert.
    if (telefonoDestino.isNotBlank()) {
        // Time of day only, with no date, such as 14:05:09.
        val horaStr = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        val mensajeAlerta = "🆘 *ALERTA DE SEGURIDAD DEL GUARDIA*\n🕒 Hora: $horaStr\n📋 Motivo: $motivo\nVerificar de inmediato el estado del guardia."
        
        enviarAlertaWhatsApp(context, telefonoDestino, mensajeAlerta)
    }
}
