/*
 * Cleanup result for a Compose DisposableEffect that releases the scanner camera. It unbinds every
 * CameraX use case and then shuts down the executor it was given.
 */
package com.example.ui.components

import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import java.util.concurrent.ExecutorService

class ScannerCameraDisposer(
    private val cameraExecutor: ExecutorService,
    private val cameraProviderRef: MutableState<ProcessCameraProvider?>
) : DisposableEffectResult {
    override fun dispose() {
        try {
            cameraProviderRef.value?.unbindAll()
            // Placed after unbinding so use cases are detached before their executor stops
            // accepting new tasks.
            cameraExecutor.shutdown()
        } catch (e: Exception) {
            Log.e("BarcodeScannerDialog", "Cleanup error", e)
        }
    }
}
