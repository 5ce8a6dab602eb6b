/*
 * Logs the error when a Firestore test call fails and resumes the waiting coroutine with false,
 * unless it was already cancelled.
 */
package com.example.data

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class TestConnectionFailureListener(private val cont: CancellableContinuation<Boolean>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("FirestoreSyncService", "Fallo de prueba Firestore SDK: ${e.message}")
        if (cont.isActive) {
            cont.resume(false)
        }
    }
}
