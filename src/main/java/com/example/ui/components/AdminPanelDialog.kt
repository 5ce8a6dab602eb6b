package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The color is a fixed opaque value, so it does not follow the MaterialTheme color scheme the way
 * the delete icons do.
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
 * This icon is shown without text, so its content description is the only label screen readers
 * get.
 */
val closePanelIcon = @Composable {
    Icon(Icons.Default.Close, "Cerrar panel")
}

/**
 * The RowScope receiver matches a Material 3 Button content slot, so the icon, spacer and text sit
 * in one row. The icon's description is null because the Text beside it already gives screen
 * readers the label.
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
 * The tint is read from MaterialTheme when the lambda is composed. That read needs a composition,
 * which is why it sits inside the lambda and not in a plain value.
 */
val eliminarIconPrimary = @Composable {
    Icon(Icons.Default.Close, "Eliminar", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error)
}

val nombreLabel = @Composable { Text("Nombre (ej: CP-1 Portón Principal)") }

val sectorLabel = @Composable { Text("Sector (ej: Ingreso)") }

val latitudLabel = @Composable { Text("Latitud") }

val longitudLabel = @Composable { Text("Longitud") }

val cancelarButtonContent: @Composable RowScope.() -> Unit = { Text("Cancelar", fontSize = 12.sp) }

val eliminarIconSecondary = @Composable {
    Icon(Icons.Default.Close, "Eliminar", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error)
}

/**
 * This uses a smaller icon and text (14.dp, 11.sp) than the other buttons.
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
