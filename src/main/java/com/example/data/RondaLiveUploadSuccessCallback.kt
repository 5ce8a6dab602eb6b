/*
 * Resumes a suspended live round upload with true when its Firestore task succeeds, ignoring the
 * Void result.
 */
package com.example.data

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class RondaLiveUploadSuccessCallback(private val cont: CancellableContinuation<Boolean>) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        if (cont.isActive) cont.resume(true)
    }
}
