package com.example.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

// Rotates the image at the given path by 90 degrees and replaces it as JPEG; false when it could not,
// and the file is then left as it was
fun rotatePhotoFile(path: String): Boolean {
    return try {
        // A missing or undecodable file yields null and is left untouched.
        val original = BitmapFactory.decodeFile(path) ?: return false
        val matrix = Matrix().apply { postRotate(90f) }
        // The result's width and height swap, e.g. 400x300 becomes 300x400.
        val rotated = Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, true)
        reemplazarConJpeg(path, rotated)
    } catch (e: Exception) { false }
}
