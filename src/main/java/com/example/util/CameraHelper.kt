package com.example.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CameraHelper {
    private const val MAX_LADO_PX = 1600
    private const val CALIDAD_JPEG = 80

    /** The app's photo folder (inside filesDir, shared through the FileProvider's files path). */
    internal fun photoDir(context: Context): File = File(context.filesDir, "fotos").apply { mkdirs() }

    /**
     * Copies a picked or captured image into the photo folder: upright (EXIF), at most
     * MAX_LADO_PX on its long side, stamped with the label, the guard and the time, as JPEG.
     * Returns the new file's path, or null when the image can't be read or written.
     */
    fun copyAndCompressUri(context: Context, uri: Uri, guardia: String, etiqueta: String): String? {
        var file: File? = null
        return try {
            val resolver = context.contentResolver
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_LADO_PX) sample *= 2
            val decoded = resolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
            } ?: return null
            val rotation = resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
            val scale = minOf(1f, MAX_LADO_PX.toFloat() / maxOf(decoded.width, decoded.height))
            val matrix = Matrix().apply { postScale(scale, scale); postRotate(rotation.toFloat()) }
            val photo = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
                .copy(Bitmap.Config.ARGB_8888, true)
            stamp(photo, listOf(etiqueta, guardia, SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())))
            file = File.createTempFile("FOTO_", ".jpg", photoDir(context))
            FileOutputStream(file).use { photo.compress(Bitmap.CompressFormat.JPEG, CALIDAD_JPEG, it) }
            file.absolutePath
        } catch (e: Exception) {
            file?.delete()
            null
        }
    }

    // One line of white text on a dark band along the bottom edge.
    private fun stamp(photo: Bitmap, parts: List<String>) {
        val text = parts.filter { it.isNotBlank() }.joinToString("  •  ")
        val textSize = maxOf(photo.width, photo.height) / 50f
        val band = textSize * 1.8f
        val canvas = Canvas(photo)
        canvas.drawRect(0f, photo.height - band, photo.width.toFloat(), photo.height.toFloat(),
            Paint().apply { color = Color.argb(150, 0, 0, 0) })
        canvas.drawText(text, textSize / 2, photo.height - band / 2 + textSize / 3,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; this.textSize = textSize })
    }
}
