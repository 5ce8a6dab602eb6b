package com.example.ui.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.example.data.NovedadEntity
import com.example.ui.RemitoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The new-novedad form, shown while the ViewModel's novedad flag is set: title (required), detail,
 * priority, photos from the camera or the gallery, and a video recorded or picked. Saved through
 * saveNovedad, which also queues the video's upload.
 */
@Composable
fun NovedadFormDialog(viewModel: RemitoViewModel) {
    val show by viewModel.showNovedadFormDialog.collectAsState()
    if (!show) return
    val user by viewModel.currentUser.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var titulo by rememberSaveable { mutableStateOf("") }
    var detalle by rememberSaveable { mutableStateOf("") }
    var prioridad by rememberSaveable { mutableStateOf("NORMAL") }
    var videoPath by rememberSaveable { mutableStateOf("") }
    var tituloFaltante by remember { mutableStateOf(false) }
    val fotos = remember { mutableStateListOf<String>() }

    // The copies run on IO; the form's state is set back on the main thread.
    val agregarFoto: (Uri) -> Unit = { uri ->
        scope.launch(Dispatchers.Main) {
            val path = guardarFoto(context, uri, user.nombre, "NOVEDAD")
            if (path.isNotBlank()) fotos.add(path)
        }
    }
    val tomarFoto = rememberCameraAppCapture(ActivityResultContracts.TakePicture(), capturasDir(context), ".jpg") { raw ->
        scope.launch(Dispatchers.Main) {
            val path = guardarFoto(context, Uri.fromFile(raw), user.nombre, "NOVEDAD")
            raw.delete()
            if (path.isNotBlank()) fotos.add(path)
        }
    }
    val galeria = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris -> uris.forEach(agregarFoto) }
    val grabarVideo = rememberCameraAppCapture(ActivityResultContracts.CaptureVideo(), File(context.filesDir, "videos"), ".mp4") { file ->
        videoPath = file.absolutePath
    }
    val elegirVideo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(Dispatchers.Main) { videoPath = guardarVideo(context, uri) }
    }

    Dialog(onDismissRequest = viewModel::closeNovedadForm) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(
                Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text("Nueva Novedad", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = titulo,
                    onValueChange = { titulo = it; tituloFaltante = false },
                    label = { Text("Título *") },
                    isError = tituloFaltante,
                    supportingText = if (tituloFaltante) { { Text("Ingrese un título") } } else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = detalle,
                    onValueChange = { detalle = it },
                    label = { Text("Detalle") },
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    listOf("NORMAL", "IMPORTANTE", "URGENTE").forEach { opcion ->
                        FilterChip(
                            selected = prioridad == opcion,
                            onClick = { prioridad = opcion },
                            label = { Text(opcion, fontSize = 11.sp, color = prioridadColor(opcion)) }
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = tomarFoto) {
                        Icon(Icons.Default.PhotoCamera, null, Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Foto")
                    }
                    OutlinedButton(onClick = { galeria.launch("image/*") }) {
                        Icon(Icons.Default.PhotoLibrary, null, Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Galería")
                    }
                }
                if (fotos.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(
                            count = fotos.size,
                            key = NovedadFormDialogItemKey({ index, path -> "$index:$path" }, fotos),
                            contentType = NovedadFormDialogItemContentType(fotos)
                        ) { index ->
                            Box(Modifier.size(64.dp).clip(RoundedCornerShape(8.dp))) {
                                AsyncImage(
                                    model = fotos[index],
                                    contentDescription = "Foto adjunta ${index + 1}",
                                    modifier = Modifier.size(64.dp).clickable { viewModel.openPhotoZoom(fotos.toList(), index) },
                                    contentScale = ContentScale.Crop
                                )
                                IconButton(
                                    onClick = NovedadFormDialogRemovePhoto(fotos, index),
                                    modifier = Modifier.align(Alignment.TopEnd).size(24.dp)
                                ) {
                                    Icon(Icons.Default.Close, "Quitar foto ${index + 1}", Modifier.size(14.dp), tint = Color.White)
                                }
                            }
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = grabarVideo) {
                        Icon(Icons.Default.Videocam, null, Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Grabar video")
                    }
                    OutlinedButton(onClick = { elegirVideo.launch("video/*") }) {
                        Icon(Icons.Default.VideoLibrary, null, Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Elegir video")
                    }
                }
                if (videoPath.isNotBlank()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Videocam, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(4.dp))
                        Text("Video adjunto: ${File(videoPath).name}", fontSize = 12.sp, modifier = Modifier.weight(1f))
                        IconButton(onClick = { File(videoPath).delete(); videoPath = "" }) {
                            Icon(Icons.Default.Close, "Quitar video", Modifier.size(16.dp))
                        }
                    }
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = viewModel::closeNovedadForm) { Text("Cancelar") }
                    Spacer(Modifier.width(8.dp))
                    Button(onClick = {
                        if (titulo.isBlank()) {
                            tituloFaltante = true
                        } else {
                            val ahora = Date()
                            viewModel.saveNovedad(
                                NovedadEntity(
                                    fecha = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ahora),
                                    hora = SimpleDateFormat("HH:mm", Locale.getDefault()).format(ahora),
                                    tipo = "NOVEDAD",
                                    titulo = titulo.trim(),
                                    detalle = detalle.trim(),
                                    guardiaResponsable = user.nombre,
                                    prioridad = prioridad,
                                    fotosPathsJson = fotos.joinToString("||"),
                                    videoPath = videoPath
                                )
                            )
                        }
                    }) { Text("Guardar") }
                }
            }
        }
    }
}
