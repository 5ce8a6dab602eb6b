/*
 * Resumes the waiting coroutine with false when a Firestore delete fails, unless it was already
 * cancelled.
 */
package com.example.data

import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class DeleteRemoteFailureListener(private val cont: CancellableContinuation<Boolean>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        if (cont.isActive) {
            cont.resume(false)
        }
    }
}
