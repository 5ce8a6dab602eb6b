/*
 * Calls two top-level helpers directly, without any UI. loadSelectedPhotos copies a picked image
 * into the app's fotos folder as a smaller JPEG and records it in a RemitoFormState.
 * scanGalleryImage decodes a QR code from an image and looks its text up. Native graphics mode
 * makes Bitmap encoding and decoding real. Inputs are PNG temp files in the cache directory,
 * passed as file URIs.
 */
package com.example.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.data.InventoryItemEntity
import com.example.ui.RemitoFormState
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoAndCodeScanTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun pngUri(bitmap: Bitmap): Uri {
        val file = File.createTempFile("picked", ".png", context.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun pickedImageBecomesASmallerJpegInThePhotoFolder() = runBlocking {
        // Noise, so the PNG stays large, as a camera photo does.
        val random = java.util.Random(7)
        val big = Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888)
        // Each pixel is made opaque by OR-ing in full alpha. The fixed seed makes the image
        // identical on every run.
        big.setPixels(IntArray(3200 * 2400) { random.nextInt() or 0xFF000000.toInt() }, 0, 3200, 0, 0, 3200, 2400)
        val picked = pngUri(big)
        var form = RemitoFormState(nombre = "Juan")

        // The form is changed only through the transform callback, so form holds the result once
        // the call returns inside runBlocking.
        loadSelectedPhotos({ transform -> form = transform(form) }, context, listOf(picked), "Luis", mutableStateOf(true))

        // single requires exactly one photo path, and that same path must also be the form's
        // fotoPath.
        val path = form.allPhotos.single()
        assertEquals(path, form.fotoPath)
        val photo = File(path)
        assertEquals(File(context.filesDir, "fotos"), photo.parentFile)
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the copy is a JPEG whatever the input
        // format.
        assertTrue(photo.readBytes().take(2) == listOf(0xFF.toByte(), 0xD8.toByte()))
        assertTrue(photo.length() < File(picked.path!!).length())
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        // The 3200x2400 source comes back as 1600x1200: both sides are halved and the 4:3 ratio is
        // kept.
        assertEquals(1600, bounds.outWidth)
        assertEquals(1200, bounds.outHeight)
    }

    @Test
    fun qrCodeInAGalleryImageIsDecodedAndLookedUp() = runBlocking {
        val text = "INV-000042"
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val qr = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        for (x in 0 until 400) for (y in 0 until 400) qr.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val looked = mutableListOf<String>()
        val item = InventoryItemEntity(codigo = text, nombre = "Taladro", categoria = "Herramientas")
        val identified = mutableStateOf<InventoryItemEntity?>(null)
        val notFound = mutableStateOf(false)
        val searching = mutableStateOf(false)

        // coroutineScope waits for the lookup that processScannedCode launches.
        coroutineScope {
            // The lookup lambda records every code it is asked for and returns the item only for
            // the encoded text.
            scanGalleryImage(context, pngUri(qr), searching, this, mutableStateOf(""),
                { code -> looked.add(code); if (code == text) item else null }, identified, notFound)
        }

        // Exactly one lookup is made, for the decoded text. Afterwards identified holds the item,
        // notFound is false and searching is back to false.
        assertEquals(listOf(text), looked)
        assertEquals(item, identified.value)
        assertEquals(false, notFound.value)
        assertEquals(false, searching.value)
    }
}
