package com.example.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableFloatState

/**
 * Recorta la imagen según los márgenes relativos y sobrescribe el archivo como JPEG.
 * Devuelve false si no se pudo; el archivo queda entonces como estaba.
 */
internal fun guardarRecorte(
    path: String,
    insetLeft: MutableFloatState,
    insetTop: MutableFloatState,
    insetRight: MutableFloatState,
    insetBottom: MutableFloatState,
): Boolean {
    return try {
        // An unreadable image returns without writing anything.
        val bitmap = BitmapFactory.decodeFile(path) ?: return false
        val w = bitmap.width
        val h = bitmap.height
        val left = (w * insetLeft.floatValue).toInt()
        val top = (h * insetTop.floatValue).toInt()
        // For example, w 1000 with insets 0.1 and 0.2 gives left 100 and width 700.
        val cropWidth = (w * (1f - insetLeft.floatValue - insetRight.floatValue)).toInt()
        val cropHeight = (h * (1f - insetTop.floatValue - insetBottom.floatValue)).toInt()
        // Sizes stay at least 1 because createBitmap rejects zero.
        val cropped = Bitmap.createBitmap(
            bitmap,
            left,
            top,
            cropWidth.coerceAtLeast(1),
            cropHeight.coerceAtLeast(1),
        )
        // This replaces the source file at JPEG quality 92.
        reemplazarConJpeg(path, cropped)
    } catch (_: Exception) {
        false
    }
}
