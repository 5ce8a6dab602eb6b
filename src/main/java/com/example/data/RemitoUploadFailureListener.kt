/*
 * Resumes a suspended remito upload with false when the Firestore SDK task fails, after logging
 * the error message.
 */
package com.example.data

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class RemitoUploadFailureListener(private val cont: CancellableContinuation<Boolean>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("FirestoreSyncService", "Fallo SDK al subir remito a Firestore: ${e.message}")
        // Skips the resume when the continuation was already cancelled or completed.
        if (cont.isActive) cont.resume(false)
    }
}
