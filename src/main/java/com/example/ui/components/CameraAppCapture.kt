package com.example.ui.components

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.example.util.CameraHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Captures with the device's camera app (a photo with TakePicture, a video with CaptureVideo) into
 * a new file of [folder], shared with the camera app through the FileProvider. The camera
 * permission is asked for first when it isn't granted. Returns the action that starts a capture;
 * onCaptured gets the file once the camera app saved something into it.
 */
@Composable
internal fun rememberCameraAppCapture(
    contract: ActivityResultContract<Uri, Boolean>,
    folder: File,
    extension: String,
    onCaptured: (File) -> Unit
): () -> Unit {
    val context = LocalContext.current
    var targetPath by rememberSaveable { mutableStateOf("") }
    val capture = rememberLauncherForActivityResult(contract) { saved ->
        val file = File(targetPath)
        if (saved && file.length() > 0L) onCaptured(file) else file.delete()
    }
    val launch = {
        val file = File(folder.apply { mkdirs() }, "CAPTURA_${System.currentTimeMillis()}$extension")
        targetPath = file.absolutePath
        try {
            capture.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No hay una app de cámara disponible", Toast.LENGTH_SHORT).show()
        }
    }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launch() else Toast.makeText(context, "Se necesita el permiso de cámara", Toast.LENGTH_SHORT).show()
    }
    return {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) launch()
        else permission.launch(Manifest.permission.CAMERA)
    }
}

/** Where the camera app writes a photo before CameraHelper stamps it into the photo folder. */
internal fun capturasDir(context: Context): File = File(context.cacheDir, "capturas")

/**
 * A captured or picked photo stamped and compressed into the photo folder by CameraHelper, or
 * copied as it is when that fails; "" when it can't be read.
 */
internal suspend fun guardarFoto(context: Context, uri: Uri, guardia: String, etiqueta: String): String =
    withContext(Dispatchers.IO) {
        CameraHelper.copyAndCompressUri(context, uri, guardia, etiqueta) ?: copyUriToInternalStorage(context, uri)
    }

/** A picked video copied into filesDir/videos, where VideoNovedadWorker reads it; "" when it can't be read. */
internal suspend fun guardarVideo(context: Context, uri: Uri): String = withContext(Dispatchers.IO) {
    val file = File(File(context.filesDir, "videos").apply { mkdirs() }, "VID_${System.currentTimeMillis()}.mp4")
    try {
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    } catch (e: Exception) {
        file.delete()
        ""
    }
}
