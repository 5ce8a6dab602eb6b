package com.example.util

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BarcodeScannerHelper {
    private const val MAX_LADO_PX = 2048

    /**
     * Decodes every barcode and QR code ZXing finds in the image and returns their texts, without
     * repeats, in the order found. An unreadable image or one without codes gives an empty list.
     */
    suspend fun scanUri(context: Context, uri: Uri): List<String> = withContext(Dispatchers.Default) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_LADO_PX) sample *= 2
        val bitmap = context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return@withContext emptyList()
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val hints = mapOf(DecodeHintType.TRY_HARDER to true)
        val texts = linkedSetOf<String>()
        // The hybrid binarizer suits photos; the global one catches flat, low-contrast codes.
        for (binary in listOf(BinaryBitmap(HybridBinarizer(source)), BinaryBitmap(GlobalHistogramBinarizer(source)))) {
            texts += decodeAll { QRCodeMultiReader().decodeMultiple(binary, hints) }
            texts += decodeAll { GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(binary, hints) }
            if (texts.isNotEmpty()) break
        }
        texts.filter { it.isNotBlank() }
    }

    // ZXing signals "no code here" with an exception.
    private fun decodeAll(decode: () -> Array<Result>): List<String> =
        try { decode().map { it.text } } catch (e: Exception) { emptyList() }
}
