/*
 * Cleanup result for a Compose DisposableEffect that unbinds every CameraX use case from the
 * stored provider when the effect leaves composition.
 */
package com.example.ui.components

import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class CameraCaptureDisposer(
    private val cameraProviderRef: MutableState<ProcessCameraProvider?>
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // The ?. call does nothing when no provider has been stored yet, and errors are logged
            // instead of rethrown.
            cameraProviderRef.value?.unbindAll()
        } catch (e: Exception) {
            Log.e("CameraCaptureDialog", "Error unbinding camera", e)
        }
    }
}
