/*
 * Resumes the waiting coroutine with true when the novedad SDK write succeeds, unless it was
 * already cancelled.
 */
package com.example.data

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class UploadNovedadSuccessListener(private val cont: CancellableContinuation<Boolean>) : Function1<Void?, Unit> {
    override fun invoke(v: Void?) {
        if (cont.isActive) {
            cont.resume(true)
        }
    }
}
