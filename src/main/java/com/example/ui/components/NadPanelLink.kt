package com.example.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.example.data.PanelSyncService

/**
 * Opens the company panel (the panel URL of the cloud settings) in the browser, on one of its tabs.
 */
object NadPanelLink {
    fun openPanel(context: Context, tab: String) {
        val base = PanelSyncService(context).panelBaseUrl
        if (base.isBlank()) {
            Toast.makeText(context, "Primero cargá la URL del panel", Toast.LENGTH_LONG).show()
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$base/?tab=${Uri.encode(tab)}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No hay un navegador para abrir el panel", Toast.LENGTH_LONG).show()
        }
    }
}
