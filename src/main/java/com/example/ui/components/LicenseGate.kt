package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Kept as top-level values so every use passes the same lambda instance; the RowScope receiver
 * matches Material 3 button content slots.
 */
private val downloadLabel: @Composable RowScope.() -> Unit = { Text("Descargar", style = MaterialTheme.typography.labelSmall) }
/**
 * The fixed white tint overrides the theme's content color wherever this icon appears.
 */
private val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White)
}
private val companyCodeLabel: @Composable RowScope.() -> Unit = { Text("Activar con el código de mi empresa") }
private val retryLabel: @Composable RowScope.() -> Unit = { Text("Reintentar") }
