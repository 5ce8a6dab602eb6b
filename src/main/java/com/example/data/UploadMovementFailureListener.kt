/*
 * Logs the error when a movement upload through the Firestore SDK fails and resumes the waiting
 * coroutine with false, unless it was cancelled.
 */
package com.example.data

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class UploadMovementFailureListener(private val cont: CancellableContinuation<Boolean>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("FirestoreSyncService", "Error subiendo movimiento a Firestore SDK: ${e.message}")
        if (cont.isActive) {
            cont.resume(false)
        }
    }
}
