/*
 * Logs the error when a novedad write through the Firestore SDK fails and resumes with false,
 * letting the caller try another path.
 */
package com.example.data

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class UploadNovedadFailureListener(private val cont: CancellableContinuation<Boolean>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("FirestoreSyncService", "Error subiendo novedad a Firestore SDK: ${e.message}")
        if (cont.isActive) {
            cont.resume(false)
        }
    }
}
