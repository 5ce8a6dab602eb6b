/*
 * Resumes the waiting coroutine with true when a movement upload succeeds, unless it was already
 * cancelled.
 */
package com.example.data

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class UploadMovementSuccessListener(private val cont: CancellableContinuation<Boolean>) : Function1<Void?, Unit> {
    override fun invoke(v: Void?) {
        if (cont.isActive) {
            cont.resume(true)
        }
    }
}
