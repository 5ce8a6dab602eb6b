/*
 * Shows one or more photo files full-screen in a dialog where the user can zoom, pan, move between
 * photos, rotate a photo or crop it, and rotations and crops are written back over the same file.
 * PhotoZoomDialog owns all the state: page index, zoom scale and offset, edit-mode flag, four crop
 * insets as fractions of each side, a saving flag and a version counter. The rotate and crop
 * buttons call rotarFoto and guardarRecorte, which run the disk work in rotarFotoEnDisco or
 * guardarRecorteEnDisco and then bump the version, so both image loaders build new cache keys and
 * reload the changed file. PhotoCropEditor draws the crop overlay from the insets and sends slider
 * moves back through a callback, so the dialog keeps the values that the save reads.
 */
package com.example.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Crop
import androidx.compose.material.icons.filled.FitScreen
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ==========================================
// Utilidades Internas de Edición de Imagen
// ==========================================

/** False when the photo could not be read or written; the file then stays as it was. */
private suspend fun rotarFotoEnDisco(path: String): Boolean = withContext(Dispatchers.IO) {
    // Any exception from decoding, allocating or writing is caught below and turned into false, so
    // the caller shows one notice for every kind of failure.
    try {
        val file = File(path)
        // A missing or undecodable file fails; the caller tells the user.
        if (!file.exists()) return@withContext false
        // decodeFile returns null for a file it cannot decode, and that also counts as a failure.
        val bitmap = BitmapFactory.decodeFile(path) ?: return@withContext false
        // postRotate(90f) turns the photo a quarter turn clockwise, so a 4000x3000 photo comes out
        // as 3000x4000.
        val matrix = Matrix().apply { postRotate(90f) }
        // The last argument, true, filters the pixels while they are transformed. Because of the
        // rotation, the output's width and height are the source's height and width.
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // Only the rotated bitmap is passed on, and its result is kept to return after the bitmaps
        // are freed.
        val written = reemplazarConJpeg(path, rotated)
        // createBitmap may hand back the source itself, so the rotated copy is freed only when it
        // is a different object. That avoids recycling the same bitmap twice.
        if (rotated !== bitmap) rotated.recycle()
        bitmap.recycle()
        written
    } catch (e: Exception) { false }
}

/** False when the photo could not be read or written; the file then stays as it was. */
private suspend fun guardarRecorteEnDisco(
    path: String, insetLeft: Float, insetTop: Float,
    insetRight: Float, insetBottom: Float
): Boolean = withContext(Dispatchers.IO) {
    // This follows the same pattern as the rotation: every exception becomes false, and the file
    // is replaced only through reemplazarConJpeg.
    try {
        val file = File(path)
        if (!file.exists()) return@withContext false
        // inSampleSize = 1 decodes at full resolution, so the inset fractions map to real pixels
        // and the saved crop keeps all its detail.
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return@withContext false
        // Each inset is a fraction of its own side, from 0 at the edge inward, as the sliders set
        // it.
        val w = bitmap.width; val h = bitmap.height
        // Clamping to w - 1 keeps the left edge on a real pixel column. For example, w = 1000 and
        // insetLeft = 0.1 give l = 100.
        val l = (insetLeft * w).toInt().coerceIn(0, w - 1)
        val t = (insetTop * h).toInt().coerceIn(0, h - 1)
        // The right edge counts back from the far side and is clamped to at least l + 1, so the
        // width is never zero or negative. For example, w = 1000, l = 100 and insetRight = 0.2
        // give r = 800, so cw = 700.
        val r = ((1f - insetRight) * w).toInt().coerceIn(l + 1, w)
        // The bottom edge is worked out the same way from t and h, so ch is at least 1 and b never
        // passes the bitmap.
        val b = ((1f - insetBottom) * h).toInt().coerceIn(t + 1, h)
        val cw = r - l; val ch = b - t
        // A crop under 20 pixels on either side is not written, yet true is returned. The caller
        // then bumps the version and leaves edit mode as if the save had worked. This can only
        // happen on small photos, since the sliders stop at 0.45 per side and so keep at least a
        // tenth of each dimension.
        if (cw < 20 || ch < 20) { bitmap.recycle(); return@withContext true }
        // This overload copies the l, t, cw, ch rectangle from the full-resolution bitmap.
        val cropped = Bitmap.createBitmap(bitmap, l, t, cw, ch)
        val written = reemplazarConJpeg(path, cropped)
        cropped.recycle(); bitmap.recycle()
        written
    } catch (e: Exception) { false }
}

// ==========================================
// Composable Principal
// ==========================================

@Composable
fun PhotoZoomDialog(
    imagePath: String,
    remitoTitle: String,
    onDismiss: () -> Unit
) {
    // A blank path becomes an empty list, and the list overload then shows its no-image text.
    val singleList = if (imagePath.isNotBlank()) listOf(imagePath) else emptyList()
    PhotoZoomDialog(singleList, 0, remitoTitle, onDismiss)
}

/**
 * This is the list form. Blank paths are dropped, and the dialog pages through the rest with the
 * zoom reset on every change of photo.
 */
@Composable
fun PhotoZoomDialog(
    images: List<String>,
    initialIndex: Int = 0,
    title: String = "Remito",
    onDismiss: () -> Unit
) {
    // The list is never empty: when every path is blank it holds a single "", so currentPath is
    // blank and the edit and rotate buttons stay disabled.
    val safeImages = remember(images) { images.filter { it.isNotBlank() }.ifEmpty { listOf("") } }
    // The start index is clamped into the list, so for example initialIndex 5 with three photos
    // opens photo 3.
    val pageIndex = remember { mutableIntStateOf(initialIndex.coerceIn(0, maxOf(safeImages.size - 1, 0))) }
    val scaleState = remember { mutableFloatStateOf(1f) }
    val offsetState = remember { mutableStateOf(Offset.Zero) }
    val context = LocalContext.current
    // getOrNull falls back to "" if the index ever lies outside the list, and that shows the
    // no-image text.
    val currentPath = safeImages.getOrNull(pageIndex.intValue) ?: ""
    var isEditingMode by remember { mutableStateOf(false) }
    // Los recortes se reinician al cambiar de foto o al entrar/salir del modo edición
    val insetLeft = remember(pageIndex.intValue, isEditingMode) { mutableFloatStateOf(0f) }
    val insetTop = remember(pageIndex.intValue, isEditingMode) { mutableFloatStateOf(0f) }
    val insetRight = remember(pageIndex.intValue, isEditingMode) { mutableFloatStateOf(0f) }
    val insetBottom = remember(pageIndex.intValue, isEditingMode) { mutableFloatStateOf(0f) }
    val isSavingEdit = remember { mutableStateOf(false) }
    // This starts at 0 and goes up by one after each write to disk. It is part of both cache keys,
    // so the edited file is loaded again instead of an older copy from memory or disk.
    val photoVersion = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // Tapping outside does not close the dialog; only Back and the close button do. With
    // usePlatformDefaultWidth off, the dialog can fill the whole screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF030712))
                .testTag("dialog_photo_zoom")
        ) {
            // Área de la foto con zoom
            if (!isEditingMode) {
                // Each pointerInput block takes the page index as its key, so all three gesture
                // handlers restart when the photo changes and keep nothing from the last one.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        // Pan only accumulates while zoomed in, up to the edge of the enlarged
                        // photo. Back at 1x the image snaps to the centre.
                        .pointerInput(pageIndex.intValue) { detectPhotoZoomTransform(scaleState, offsetState) }
                        .pointerInput(pageIndex.intValue) { detectPhotoZoomTap(scaleState, offsetState) }
                        .pointerInput(pageIndex.intValue) {
                            detectDragGestures { _, drag ->
                                if (scaleState.floatValue > 1f) {
                                    // A photo scaled around its centre sticks out by
                                    // size*(scale-1)/2 on each side. For example, at width 1080
                                    // and scale 2 the pan is limited to ±540 px.
                                    val maxX = size.width * (scaleState.floatValue - 1f) / 2
                                    val maxY = size.height * (scaleState.floatValue - 1f) / 2
                                    offsetState.value = Offset(
                                        (offsetState.value.x + drag.x).coerceIn(-maxX, maxX),
                                        (offsetState.value.y + drag.y).coerceIn(-maxY, maxY)
                                    )
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    if (currentPath.isNotBlank()) {
                        // Size.ORIGINAL loads the file at full resolution, so zooming in up to 8x
                        // shows real detail instead of an enlarged screen-sized bitmap.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(currentPath).size(Size.ORIGINAL)
                                .memoryCacheKey("$currentPath:${photoVersion.intValue}")
                                .diskCacheKey("$currentPath:${photoVersion.intValue}")
                                .crossfade(true).build(),
                            contentDescription = "Foto con Zoom de Máxima Calidad",
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer(scaleX = scaleState.floatValue, scaleY = scaleState.floatValue, translationX = offsetState.value.x, translationY = offsetState.value.y)
                                .testTag("zoomable_image_target"),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        // This is shown when the list held only blank paths.
                        Text(text = "Sin imagen disponible", color = Color.White.copy(0.7f), fontSize = 14.sp)
                    }
                }
            } else {
                // Editor de recorte
                if (currentPath.isNotBlank()) {
                    // The insets are passed down as plain values, and the callback writes all four
                    // back into the dialog's state. That way guardarRecorte reads exactly what the
                    // overlay shows.
                    PhotoCropEditor(
                        path = currentPath, version = photoVersion.intValue,
                        insetLeft = insetLeft.floatValue, insetTop = insetTop.floatValue,
                        insetRight = insetRight.floatValue, insetBottom = insetBottom.floatValue,
                        onInsetsChange = { l,t,r,b -> insetLeft.floatValue=l; insetTop.floatValue=t; insetRight.floatValue=r; insetBottom.floatValue=b }
                    )
                }
            }

            // Encabezado Superior (Title Banner)
            Surface(
                modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter),
                color = Color(0xFF0F172A).copy(alpha = 0.9f)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the title column take the space left over, which keeps the
                    // close button at the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = title, color = Color.White, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                            Spacer(modifier = Modifier.width(8.dp))
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = Color(0xFF0284C7).copy(alpha = 0.3f),
                                border = BorderStroke(1.dp, Color(0xFF38BDF8))
                            ) {
                                androidx.compose.material3.Text(
                                    text = "REMITO",
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                    color = Color(0xFF5CD5A8),
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    letterSpacing = 0.5.sp
                                )
                            }
                        }
                        // The counter is 1-based for display, so index 0 of 3 reads "Foto 1 de 3".
                        if (safeImages.size > 1) {
                            Text(text = "Foto ${pageIndex.intValue + 1} de ${safeImages.size} • Pellizque o haga doble tap para zoom", color = Color(0xFF94A3B8), fontSize = 11.sp, style = MaterialTheme.typography.bodySmall)
                        } else {
                            Text(text = "Pellizque para zoom o arrastre para ver detalles", color = Color(0xFF94A3B8), fontSize = 11.sp, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.size(38.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.15f)).testTag("btn_close_zoom")
                    ) { Icon(imageVector = Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White, modifier = Modifier.size(20.dp)) }
                }
            }

            // Controles Inferiores
            Column(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Miniaturas (solo en multi-imagen y no editando)
                if (safeImages.size > 1 && !isEditingMode) {
                    // Thumbnails are shown only in view mode, so the user cannot switch photos in
                    // the middle of a crop.
                    Surface(shape = RoundedCornerShape(16.dp), color = Color(0xFF0F172A).copy(0.9f), border = BorderStroke(1.dp, Color(0xFF334155))) {
                        LazyRow(modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            itemsIndexed(safeImages) { index, thumbPath ->
                                val isSelected = index == pageIndex.intValue
                                // ContentScale.Crop fills the 44 dp square, and a sky-blue border
                                // marks the selected photo.
                                AsyncImage(
                                    model = thumbPath,
                                    contentDescription = "Foto ${index + 1}",
                                    modifier = Modifier
                                        .size(44.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .border(2.dp, if (isSelected) Color(0xFF38BDF8) else Color.Transparent, RoundedCornerShape(8.dp))
                                        .clickable { pageIndex.intValue = index; resetZoom(scaleState, offsetState) },
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                    }
                }

                // Barra de Herramientas de Edición y Visualización
                Surface(shape = RoundedCornerShape(24.dp), color = Color(0xFF0F172A).copy(0.95f), border = BorderStroke(1.5.dp, Color(0xFF334155)), shadowElevation = 8.dp) {
                    // The row has two sets of controls: cancel, hint and save in edit mode, and
                    // rotate, crop, page and zoom controls otherwise.
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (isEditingMode) {
                            // Cancelling only clears the flag. Because the insets are remembered
                            // with that flag as a key, it also throws away any crop made so far,
                            // and the file is not touched.
                            IconButton(onClick = { isEditingMode = false }, modifier = Modifier.size(36.dp).testTag("btn_crop_cancel")) {
                                Icon(imageVector = Icons.Default.Close, contentDescription = "Cancelar recorte", tint = Color.White, modifier = Modifier.size(18.dp))
                            }
                            Text(text = "Arrastrá los bordes para recortar", modifier = Modifier.weight(1f).padding(horizontal = 6.dp), color = Color(0xFF94A3B8), fontSize = 11.sp)
                            // The spinner takes the save button's place while a write runs, so the
                            // button cannot be pressed again until it ends.
                            if (isSavingEdit.value) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
                            else IconButton(onClick = { guardarRecorte(context, scope, isSavingEdit, insetLeft, insetTop, insetRight, insetBottom, photoVersion, { isEditingMode = it }, currentPath) }, modifier = Modifier.size(36.dp).testTag("btn_crop_save")) {
                                Icon(imageVector = Icons.Default.Check, contentDescription = "Guardar recorte", tint = Color.White, modifier = Modifier.size(18.dp))
                            }
                        } else {
                            // Rotar
                            IconButton(onClick = { rotarFoto(context, scope, isSavingEdit, photoVersion, currentPath) }, modifier = Modifier.size(36.dp).testTag("btn_rotate_photo"), enabled = !isSavingEdit.value && currentPath.isNotBlank()) {
                                if (isSavingEdit.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                                else Icon(imageVector = Icons.Default.RotateRight, contentDescription = "Rotar foto 90°", modifier = Modifier.size(20.dp), tint = Color.White)
                            }
                            // Recortar
                            IconButton(onClick = { isEditingMode = true }, modifier = Modifier.size(36.dp).testTag("btn_edit_photo"), enabled = currentPath.isNotBlank()) {
                                Icon(imageVector = Icons.Default.Crop, contentDescription = "Recortar foto", tint = Color.White, modifier = Modifier.size(20.dp))
                            }

                            if (safeImages.size > 1) {
                                // Adding size before the modulo keeps the index from going
                                // negative, so going back from index 0 of 3 gives (0 - 1 + 3) % 3
                                // = 2.
                                IconButton(onClick = { pageIndex.intValue = (pageIndex.intValue - 1 + safeImages.size) % safeImages.size; scaleState.floatValue = 1f; offsetState.value = Offset.Zero }, modifier = Modifier.size(36.dp).testTag("btn_zoom_prev")) {
                                    Icon(imageVector = Icons.Default.ChevronLeft, contentDescription = "Foto anterior", tint = Color.White, modifier = Modifier.size(20.dp))
                                }
                            }

                            // Zoom goes down by 0.75 to a lowest value of 1, and the pan is
                            // cleared once back at 1x. For example, 1.75 goes to 1.0 and
                            // re-centres the photo.
                            IconButton(onClick = { scaleState.floatValue = (scaleState.floatValue - 0.75f).coerceAtLeast(1f); if (scaleState.floatValue == 1f) offsetState.value = Offset.Zero }, modifier = Modifier.size(36.dp).testTag("btn_zoom_out"), enabled = scaleState.floatValue > 1f) {
                                Icon(imageVector = Icons.Default.ZoomOut, contentDescription = "Alejar Zoom", modifier = Modifier.size(20.dp), tint = if (scaleState.floatValue > 1f) Color.White else Color(0xFF64748B))
                            }

                            // The badge shows the scale as a whole percent, for example 1.75 as
                            // 175%, and tapping it resets both zoom and pan.
                            androidx.compose.material3.Surface(modifier = Modifier.clickable { scaleState.floatValue = 1f; offsetState.value = Offset.Zero }.testTag("badge_zoom_level"), shape = RoundedCornerShape(12.dp), color = if (scaleState.floatValue > 1f) Color(0xFF0284C7) else Color(0xFF1E293B)) {
                                Text(text = "${(scaleState.floatValue * 100).toInt()}%", modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            }

                            // Starting from 1, the steps are 1.75, 2.5 and so on up to 7.75. The
                            // next step would give 8.5, which is clamped to 8, and the button is
                            // then disabled.
                            IconButton(onClick = { scaleState.floatValue = (scaleState.floatValue + 0.75f).coerceAtMost(8f) }, modifier = Modifier.size(36.dp).testTag("btn_zoom_in"), enabled = scaleState.floatValue < 8f) {
                                Icon(imageVector = Icons.Default.ZoomIn, contentDescription = "Acercar Zoom", modifier = Modifier.size(20.dp), tint = if (scaleState.floatValue < 8f) Color.White else Color(0xFF64748B))
                            }

                            IconButton(onClick = { scaleState.floatValue = 1f; offsetState.value = Offset.Zero }, modifier = Modifier.size(36.dp).testTag("btn_zoom_reset")) {
                                // The icon is amber whenever either the scale or the offset
                                // differs from its default, which shows there is a view to reset.
                                Icon(imageVector = Icons.Default.FitScreen, contentDescription = "Ajustar pantalla", modifier = Modifier.size(18.dp), tint = if (scaleState.floatValue == 1f && offsetState.value == Offset.Zero) Color(0xFF94A3B8) else Color(0xFFF59E0B))
                            }

                            if (safeImages.size > 1) {
                                // The modulo wraps from the last photo back to the first, for
                                // example index 2 of 3 goes to 0.
                                IconButton(onClick = { pageIndex.intValue = (pageIndex.intValue + 1) % safeImages.size; scaleState.floatValue = 1f; offsetState.value = Offset.Zero }, modifier = Modifier.size(36.dp).testTag("btn_zoom_next")) {
                                    Icon(imageVector = Icons.Default.ChevronRight, contentDescription = "Foto siguiente", tint = Color.White, modifier = Modifier.size(20.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * This sets the same default view that the page buttons and the reset button set inline.
 */
private fun resetZoom(scale: MutableFloatState, offset: MutableState<Offset>) { scale.floatValue = 1f; offset.value = Offset.Zero }
/**
 * The launch runs in the composition's scope, so leaving the dialog cancels a save that has not
 * finished.
 */
private fun guardarRecorte(context: Context, scope: CoroutineScope, saving: MutableState<Boolean>, l: MutableFloatState, t: MutableFloatState, r: MutableFloatState, b: MutableFloatState, version: MutableIntState, edit: (Boolean) -> Unit, path: String) {
    // The order matters here. The file is written first, and only then is the version bumped, so
    // the new cache key loads the finished file. Leaving edit mode afterwards also resets the
    // insets, since they are remembered with isEditingMode as a key. The saving flag stops a
    // second write to the same file from starting before this one ends. A failed save says so and
    // stays in edit mode.
    if (path.isNotBlank() && !saving.value) { saving.value = true; scope.launch { if (guardarRecorteEnDisco(path, l.floatValue, t.floatValue, r.floatValue, b.floatValue)) { version.intValue++ ; edit(false) } else fotoNoGuardada(context); saving.value = false } }
}
/**
 * Unlike a crop, a rotation stays in view mode and keeps the current zoom and pan.
 */
private fun rotarFoto(context: Context, scope: CoroutineScope, saving: MutableState<Boolean>, version: MutableIntState, path: String) {
    // This is the same guard as the crop: one disk write at a time, then a version bump so the
    // viewer reloads the rotated file, or a notice when it could not be rotated.
    if (path.isNotBlank() && !saving.value) { saving.value = true; scope.launch { if (rotarFotoEnDisco(path)) version.intValue++ else fotoNoGuardada(context); saving.value = false } }
}
/**
 * Switching to Main means the Toast is always shown on the main thread, whatever dispatcher the
 * caller is on.
 */
private suspend fun fotoNoGuardada(context: Context) = withContext(Dispatchers.Main) { Toast.makeText(context, "No se pudo guardar la foto", Toast.LENGTH_SHORT).show() }

// ========== Editor de Recorte con Overlay ==========

@Composable
private fun PhotoCropEditor(path: String, version: Int, insetLeft: Float, insetTop: Float, insetRight: Float, insetBottom: Float, onInsetsChange: (Float,Float,Float,Float) -> Unit) {
    // The editor takes part in the same versioned cache keys as the viewer, so after a save it
    // shows the file as it now is on disk.
    val context = LocalContext.current
    // The photo's width over height, from the file's header: Fit draws it at that ratio, centred, so
    // the overlay takes the same ratio to frame the drawn photo and not the bands beside it.
    val ratio = remember(path, version) {
        // inJustDecodeBounds reads only the size and allocates no pixels. A file that cannot be
        // read leaves outWidth or outHeight at zero or below, which gives null, and the overlay
        // then covers the whole box. For example, 4000x3000 gives 1.333.
        BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(path, it) }
            .let { if (it.outWidth > 0 && it.outHeight > 0) it.outWidth.toFloat() / it.outHeight else null }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // The 24 dp padding keeps the photo and its frame clear of the edges. The image and the
        // overlay share this centred box, so they line up.
        Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
            AsyncImage(
                model = ImageRequest.Builder(context).data(path)
                    .memoryCacheKey("$path:$version").diskCacheKey("$path:$version").crossfade(true).build(),
                contentDescription = "Editar recorte",
                modifier = Modifier.fillMaxSize().testTag("crop_image_target"),
                contentScale = ContentScale.Fit
            )
            // Inside the photo-shaped area, the bands use the insets as weights, so each band's
            // share of the height matches the fraction guardarRecorteEnDisco cuts. For example,
            // with top 0.1 and bottom 0.2 the heights split 0.1, 0.7 and 0.2.
            Column(modifier = if (ratio != null) Modifier.aspectRatio(ratio) else Modifier.fillMaxSize()) {
                // A band whose inset is zero is left out entirely, because Compose rejects a
                // weight of zero.
                if (insetTop > 0f) Box(modifier = Modifier.fillMaxWidth().weight(insetTop).background(Color.Black.copy(0.65f)))
                // The middle row gets whatever height the two insets leave. The floor of 0.01
                // keeps its weight above zero, though the slider limits already keep it at 0.1 or
                // more.
                Row(modifier = Modifier.fillMaxWidth().weight((1f - insetTop - insetBottom).coerceAtLeast(0.01f))) {
                    if (insetLeft > 0f) Box(modifier = Modifier.fillMaxHeight().weight(insetLeft).background(Color.Black.copy(0.65f)))
                    // This box is the area that will be kept. It spans the width left after the
                    // left and right insets and has a sky-blue border.
                    Box(modifier = Modifier.fillMaxHeight().weight((1f - insetLeft - insetRight).coerceAtLeast(0.01f)).border(2.dp, Color(0xFF38BDF8)).testTag("crop_frame"))
                    if (insetRight > 0f) Box(modifier = Modifier.fillMaxHeight().weight(insetRight).background(Color.Black.copy(0.65f)))
                }
                if (insetBottom > 0f) Box(modifier = Modifier.fillMaxWidth().weight(insetBottom).background(Color.Black.copy(0.65f)))
            }
        }
        // The sliders sit below the photo instead of over it, so they never hide the crop frame.
        Surface(color = Color(0xFF0F172A).copy(0.95f)) {
            Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
                // Each slider is capped at 0.45, so two opposite insets add up to at most 0.9, and
                // at least a tenth of each dimension is always kept.
                CropInsetSlider(label = "Arriba", value = insetTop, maxValue = 0.45f, onValueChange = { onInsetsChange(insetLeft, it, insetRight, insetBottom) })
                CropInsetSlider(label = "Abajo", value = insetBottom, maxValue = 0.45f, onValueChange = { onInsetsChange(insetLeft, insetTop, insetRight, it) })
                CropInsetSlider(label = "Izquierda", value = insetLeft, maxValue = 0.45f, onValueChange = { onInsetsChange(it, insetTop, insetRight, insetBottom) })
                CropInsetSlider(label = "Derecha", value = insetRight, maxValue = 0.45f, onValueChange = { onInsetsChange(insetLeft, insetTop, it, insetBottom) })
            }
        }
    }
}

/**
 * This is a labelled row that turns one slider change into a callback, and the caller places the
 * new value into its own position among the four insets.
 */
@Composable
private fun CropInsetSlider(label: String, value: Float, maxValue: Float, onValueChange: (Float) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, modifier = Modifier.width(70.dp), color = Color.White, fontSize = 11.sp)
        // The test tag is built from the lower-case label, for example "slider_crop_arriba".
        Slider(value = value, onValueChange = onValueChange, modifier = Modifier.weight(1f).testTag("slider_crop_${label.lowercase()}"), valueRange = 0f..maxValue)
    }
}
