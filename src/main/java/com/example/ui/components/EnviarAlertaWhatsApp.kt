package com.example.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

/**
 * Opens a WhatsApp chat with telefono (digits only, with country code, as wa.me wants them) and the
 * message typed in. WhatsApp takes wa.me links when installed; otherwise the browser opens it.
 */
fun enviarAlertaWhatsApp(context: Context, telefono: String, mensaje: String) {
    val numero = telefono.filter { it.isDigit() }
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$numero?text=${Uri.encode(mensaje)}"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Log.w("AlertaWhatsApp", "No hay aplicación para abrir WhatsApp: ${e.message}")
        Toast.makeText(context, "No se pudo abrir WhatsApp para enviar la alerta", Toast.LENGTH_LONG).show()
    }
}
