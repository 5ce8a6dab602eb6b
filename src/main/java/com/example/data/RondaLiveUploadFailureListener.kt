/*
 * Resumes a suspended live round upload with false when the Firestore SDK task fails, logging the
 * error message first.
 */
package com.example.data

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class RondaLiveUploadFailureListener(private val cont: CancellableContinuation<Boolean>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("FirestoreSyncService", "Error subiendo ronda en vivo a Firestore SDK: ${e.message}")
        // Skips the resume if the coroutine is no longer active.
        if (cont.isActive) cont.resume(false)
    }
}
