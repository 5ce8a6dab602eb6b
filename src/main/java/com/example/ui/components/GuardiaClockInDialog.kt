package com.example.ui.components

import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.example.data.GuardiaTurnoEntity
import com.example.data.PanelSyncService
import com.example.ui.RemitoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The guard's clock-in (toma de servicio), shown while the ViewModel's clock-in flag is set: name,
 * file number, shift and objetivo (from the operator and the panel settings) and a face photo from
 * the camera. Saved through clockInGuardia; a blank name or a missing photo is refused.
 */
@Composable
fun GuardiaClockInDialog(viewModel: RemitoViewModel) {
    val show by viewModel.showGuardiaClockInDialog.collectAsState()
    if (!show) return
    val user by viewModel.currentUser.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var nombre by rememberSaveable { mutableStateOf(user.nombre) }
    var legajo by rememberSaveable { mutableStateOf(user.legajo) }
    var turno by rememberSaveable { mutableStateOf(user.turno) }
    var objetivo by rememberSaveable { mutableStateOf(PanelSyncService(context).objetivo) }
    var fotoPath by rememberSaveable { mutableStateOf("") }
    var nombreFaltante by remember { mutableStateOf(false) }
    var fotoFaltante by remember { mutableStateOf(false) }

    // The photo is stamped on IO; the form's state is set back on the main thread.
    val tomarFoto = rememberCameraAppCapture(ActivityResultContracts.TakePicture(), capturasDir(context), ".jpg") { raw ->
        scope.launch(Dispatchers.Main) {
            fotoPath = guardarFoto(context, Uri.fromFile(raw), nombre, "TOMA DE SERVICIO")
            raw.delete()
            fotoFaltante = false
        }
    }

    Dialog(onDismissRequest = viewModel::closeGuardiaClockIn) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(
                Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("Toma de Servicio", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(72.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center
                    ) {
                        if (fotoPath.isNotBlank()) {
                            AsyncImage(fotoPath, "Foto del rostro", Modifier.size(72.dp), contentScale = ContentScale.Crop)
                        } else {
                            Icon(Icons.Default.Face, null, Modifier.size(36.dp))
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        OutlinedButton(onClick = tomarFoto) {
                            Icon(Icons.Default.PhotoCamera, null, Modifier.size(16.dp))
                            Spacer(Modifier.width(4.dp))
                            Text(if (fotoPath.isBlank()) "Tomar foto del rostro" else "Repetir foto")
                        }
                        if (fotoFaltante) {
                            Text("La foto del rostro es obligatoria", color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                        }
                    }
                }
                OutlinedTextField(
                    value = nombre,
                    onValueChange = { nombre = it; nombreFaltante = false },
                    label = { Text("Nombre del guardia *") },
                    isError = nombreFaltante,
                    supportingText = if (nombreFaltante) { { Text("Ingrese el nombre") } } else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(legajo, { legajo = it }, Modifier.fillMaxWidth(), label = { Text("Legajo") }, singleLine = true)
                OutlinedTextField(turno, { turno = it }, Modifier.fillMaxWidth(), label = { Text("Turno") }, singleLine = true)
                OutlinedTextField(objetivo, { objetivo = it }, Modifier.fillMaxWidth(), label = { Text("Objetivo") }, singleLine = true)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = viewModel::closeGuardiaClockIn) { Text("Cancelar") }
                    Spacer(Modifier.width(8.dp))
                    Button(onClick = {
                        nombreFaltante = nombre.isBlank()
                        fotoFaltante = fotoPath.isBlank()
                        if (!nombreFaltante && !fotoFaltante) {
                            val ahora = Date()
                            viewModel.clockInGuardia(
                                GuardiaTurnoEntity(
                                    fecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ahora),
                                    turno = turno.trim(),
                                    objetivo = objetivo.trim(),
                                    nombre = nombre.trim(),
                                    legajo = legajo.trim(),
                                    horaEntrada = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(ahora),
                                    fotoRostroPath = fotoPath
                                )
                            )
                        }
                    }) { Text("Tomar servicio") }
                }
            }
        }
    }
}
