package com.example.ui.components

import android.content.Context
import android.location.LocationManager
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.requestUbicacionPermiso
import com.example.ui.RemitoViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** How long the "current location" button waits for a fix before giving up. */
private const val ESPERA_UBICACION_MS = 30_000L

/**
 * The admin panel's control points: the list (priority, edit, delete) and the form to add or edit one,
 * whose latitude and longitude can be taken from the device's current location.
 */
@Composable
fun PuntosControlSection(viewModel: RemitoViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val puntos by viewModel.allPuntosControl.collectAsState()
    val editandoId = remember { mutableStateOf<Long?>(null) }
    val nuevoPuntoNombre = remember { mutableStateOf("") }
    val nuevoPuntoSector = remember { mutableStateOf("") }
    val nuevoPuntoLat = remember { mutableStateOf("") }
    val nuevoPuntoLng = remember { mutableStateOf("") }
    val nuevoPuntoPrioritario = remember { mutableStateOf(false) }
    val buscandoUbicacionPunto = remember { mutableStateOf(false) }
    val puntoControlError = remember { mutableStateOf<String?>(null) }

    val capturar = {
        capturarUbicacionActual(context, scope, nuevoPuntoLat, nuevoPuntoLng, buscandoUbicacionPunto, puntoControlError)
    }
    val permisoUbicacionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { concedido ->
        if (concedido) capturar() else puntoControlError.value = "Sin permiso de ubicación"
    }
    val limpiar = {
        editandoId.value = null
        nuevoPuntoNombre.value = ""
        nuevoPuntoSector.value = ""
        nuevoPuntoLat.value = ""
        nuevoPuntoLng.value = ""
        nuevoPuntoPrioritario.value = false
        puntoControlError.value = null
    }

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Puntos de Control", fontWeight = FontWeight.Bold, fontSize = 14.sp)
        puntos.forEach { punto ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(punto.nombre, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                        if (punto.esPrioritario) PrioridadLabel()
                    }
                    Text("${punto.sector} · %.6f, %.6f".format(java.util.Locale.US, punto.latitud, punto.longitud), fontSize = 11.sp)
                }
                IconButton(onClick = { viewModel.actualizarPrioridadPuntoControl(punto) }) {
                    Icon(if (punto.esPrioritario) Icons.Default.Star else Icons.Default.StarBorder, "Prioridad",
                        Modifier.size(18.dp))
                }
                IconButton(onClick = {
                    editandoId.value = punto.id
                    nuevoPuntoNombre.value = punto.nombre
                    nuevoPuntoSector.value = punto.sector
                    nuevoPuntoLat.value = punto.latitud.toString()
                    nuevoPuntoLng.value = punto.longitud.toString()
                    nuevoPuntoPrioritario.value = punto.esPrioritario
                    puntoControlError.value = null
                }) { editarPuntoIcon() }
                IconButton(onClick = { viewModel.eliminarPuntoControl(punto) }) { eliminarPuntoIcon() }
            }
        }
        OutlinedTextField(nuevoPuntoNombre.value, { nuevoPuntoNombre.value = it }, label = nombreLabel,
            singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(nuevoPuntoSector.value, { nuevoPuntoSector.value = it }, label = sectorLabel,
            singleLine = true, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            OutlinedTextField(nuevoPuntoLat.value, { nuevoPuntoLat.value = it }, label = latitudLabel,
                singleLine = true, modifier = Modifier.weight(1f))
            OutlinedTextField(nuevoPuntoLng.value, { nuevoPuntoLng.value = it }, label = longitudLabel,
                singleLine = true, modifier = Modifier.weight(1f))
        }
        OutlinedButton(
            onClick = { requestUbicacionPermiso(permisoUbicacionLauncher) },
            enabled = !buscandoUbicacionPunto.value
        ) {
            if (buscandoUbicacionPunto.value) CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
            else Icon(Icons.Default.MyLocation, null, Modifier.size(14.dp))
            Spacer(Modifier.width(4.dp))
            Text("Usar ubicación actual", fontSize = 12.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(nuevoPuntoPrioritario.value, { nuevoPuntoPrioritario.value = it })
            Text("Punto prioritario", fontSize = 12.sp)
        }
        puntoControlError.value?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Button(onClick = {
                val lat = nuevoPuntoLat.value.trim().replace(',', '.').toDoubleOrNull()
                val lng = nuevoPuntoLng.value.trim().replace(',', '.').toDoubleOrNull()
                puntoControlError.value = when {
                    nuevoPuntoNombre.value.isBlank() -> "El nombre del punto es obligatorio"
                    lat == null || lat !in -90.0..90.0 -> "Latitud inválida (entre -90 y 90)"
                    lng == null || lng !in -180.0..180.0 -> "Longitud inválida (entre -180 y 180)"
                    else -> null
                }
                if (puntoControlError.value == null && lat != null && lng != null) {
                    val nombre = nuevoPuntoNombre.value.trim()
                    val sector = nuevoPuntoSector.value.trim()
                    val id = editandoId.value
                    if (id == null) viewModel.agregarPuntoControl(nombre, sector, lat, lng, nuevoPuntoPrioritario.value)
                    else viewModel.actualizarPuntoControl(id, nombre, sector, lat, lng, nuevoPuntoPrioritario.value)
                    limpiar()
                }
            }) { Text(if (editandoId.value == null) "Agregar Punto" else "Guardar Punto", fontSize = 12.sp) }
            if (editandoId.value != null) OutlinedButton(onClick = limpiar, content = cancelarButtonContent)
        }
    }
}

/**
 * Asks the device for one fresh fix (GPS, else network) and fills the coordinate fields through
 * CapturarUbicacionActualListener; after [ESPERA_UBICACION_MS] without one it stops and says so.
 */
private fun capturarUbicacionActual(
    context: Context,
    scope: CoroutineScope,
    nuevoPuntoLat: MutableState<String>,
    nuevoPuntoLng: MutableState<String>,
    buscandoUbicacionPunto: MutableState<Boolean>,
    puntoControlError: MutableState<String?>
) {
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    val proveedor = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .firstOrNull { lm?.isProviderEnabled(it) == true }
    if (lm == null || proveedor == null) {
        puntoControlError.value = "Ubicación desactivada: activá el GPS del teléfono"
        return
    }
    val resuelto = Ref.BooleanRef()
    val listener = CapturarUbicacionActualListener(resuelto, lm, nuevoPuntoLat, nuevoPuntoLng, buscandoUbicacionPunto, puntoControlError)
    buscandoUbicacionPunto.value = true
    puntoControlError.value = null
    try {
        lm.requestLocationUpdates(proveedor, 0L, 0f, listener, Looper.getMainLooper())
    } catch (e: SecurityException) {
        buscandoUbicacionPunto.value = false
        puntoControlError.value = "Sin permiso de ubicación"
        return
    }
    scope.launch {
        delay(ESPERA_UBICACION_MS)
        if (!resuelto.element) {
            resuelto.element = true
            lm.removeUpdates(listener)
            buscandoUbicacionPunto.value = false
            puntoControlError.value = "No se pudo obtener la ubicación; probá de nuevo"
        }
    }
}
