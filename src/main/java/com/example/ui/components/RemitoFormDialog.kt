package com.example.ui.components

import androidx.activity.compose.rememberLauncherForActivityResult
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.example.data.MAX_FOTOS_REMITO
import com.example.ui.RemitoFormState
import com.example.ui.RemitoViewModel
import com.example.ui.ScannerTargetContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The new / edited remito form: its fields with the validator's messages, photos from the camera
 * and the gallery, remove photo and save. Every change goes through the ViewModel's updateForm.
 */
@Composable
fun RemitoFormDialog(viewModel: RemitoViewModel, form: RemitoFormState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isSaving by viewModel.isSavingRemito.collectAsState()
    val savingMessage by viewModel.savingProgressMessage.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val errors = form.fieldErrors
    val photos = form.allPhotos
    var showCamera by remember { mutableStateOf(false) }
    val procesandoFotos = remember { mutableStateOf(false) }

    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        procesandoFotos.value = true
        // On the main thread, where the form is updated and the helpers show their toast.
        scope.launch(Dispatchers.Main) {
            try {
                if (uris.size == 1) loadGalleryPhoto(viewModel::updateForm, context, uris.first(), user.nombre)
                else loadSelectedPhotos(viewModel::updateForm, context, uris, user.nombre, procesandoFotos)
            } finally {
                procesandoFotos.value = false
            }
        }
    }

    Dialog(
        onDismissRequest = { if (!isSaving) viewModel.closeForm() },
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = false)
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.95f).testTag("dialog_remito_form"),
            shape = RoundedCornerShape(16.dp)
        ) {
            Column(
                Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        if (form.isEditing) "Editar Remito" else "Nuevo Remito",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    IconButton(onClick = viewModel::closeForm, enabled = !isSaving) {
                        Icon(Icons.Default.Close, contentDescription = "Cerrar formulario")
                    }
                }
                form.errorMessage?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.testTag("form_error_message"))
                }

                FormField("Fecha", form.fecha, null, "field_fecha") { v -> viewModel.updateForm { it.copy(fecha = v) } }
                FormField("Nombre del chofer *", form.nombre, errors.nombre, "field_nombre") { v -> viewModel.updateForm { it.copy(nombre = v) } }
                FormField("Apellido del chofer *", form.apellido, errors.apellido, "field_apellido") { v -> viewModel.updateForm { it.copy(apellido = v) } }
                FormField("Patente *", form.patente, errors.patente, "field_patente") { v -> viewModel.updateForm { it.copy(patente = v) } }
                FormField("Número de Remito *", form.numeroRemito, errors.numeroRemito, "field_numero_remito") { v -> viewModel.updateForm { it.copy(numeroRemito = v) } }
                FormField("Motivo de salida", form.motivoSalida, null, "field_motivo") { v -> viewModel.updateForm { it.copy(motivoSalida = v) } }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        if (form.itemInventario.isNotBlank()) "Artículo: ${form.itemInventario} (${form.codigoBarras})" else "Sin artículo de inventario",
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f)
                    )
                    TextButton(onClick = { viewModel.openBarcodeScanner(ScannerTargetContext.REMITO_FORM) }) {
                        Icon(Icons.Default.QrCodeScanner, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Escanear")
                    }
                }

                Text("Fotos (${photos.size}/$MAX_FOTOS_REMITO) *", fontWeight = FontWeight.SemiBold)
                if (photos.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        itemsIndexed(photos) { index, path ->
                            Box(Modifier.size(80.dp)) {
                                AsyncImage(
                                    model = path,
                                    contentDescription = "Foto ${index + 1}",
                                    modifier = Modifier.size(80.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1E293B)),
                                    contentScale = ContentScale.Crop
                                )
                                IconButton(
                                    onClick = { viewModel.removePhotoFromForm(path) },
                                    modifier = Modifier.align(Alignment.TopEnd).size(24.dp).background(Color.Black.copy(alpha = 0.6f), CircleShape)
                                ) {
                                    Icon(Icons.Default.Close, contentDescription = "Quitar foto ${index + 1}", tint = Color.White, modifier = Modifier.size(14.dp))
                                }
                            }
                        }
                    }
                }
                errors.fotos?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedButton(onClick = { showCamera = true }, enabled = form.canCapturePhoto && !isSaving, modifier = Modifier.weight(1f)) {
                        Icon(Icons.Default.CameraAlt, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Cámara")
                    }
                    OutlinedButton(
                        onClick = { galleryLauncher.launch("image/*") },
                        enabled = photos.size < MAX_FOTOS_REMITO && !procesandoFotos.value && !isSaving,
                        modifier = Modifier.weight(1f)
                    ) {
                        if (procesandoFotos.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Icon(Icons.Default.PhotoLibrary, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Galería")
                    }
                }
                if (!form.canCapturePhoto && photos.size < MAX_FOTOS_REMITO) {
                    Text("Complete los datos obligatorios para habilitar la cámara", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }

                if (isSaving) {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                    savingMessage?.let { Text(it, fontSize = 12.sp) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = viewModel::closeForm, enabled = !isSaving, modifier = Modifier.weight(1f)) { Text("Cancelar") }
                    Button(onClick = viewModel::saveRemito, enabled = !isSaving, modifier = Modifier.weight(1f).testTag("btn_save_remito")) {
                        Text(if (form.isEditing) "Guardar Cambios" else "Guardar Remito")
                    }
                }
            }
        }
    }

    if (showCamera) {
        CameraCaptureDialog(
            guardiaResponsable = user.nombre,
            onPhotoCaptured = { path -> showCamera = false; viewModel.addPhotoToForm(path) },
            onDismiss = { showCamera = false }
        )
    }
}

@Composable
private fun FormField(label: String, value: String, error: String?, tag: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        isError = error != null,
        supportingText = if (error != null) { { Text(error) } } else null,
        singleLine = true,
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}
