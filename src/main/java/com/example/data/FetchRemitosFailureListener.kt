/*
 * Logs the error message when a Firestore remito query fails and resumes the waiting coroutine
 * with null, which keeps failure apart from an empty result.
 */
package com.example.data

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class FetchRemitosFailureListener(private val cont: CancellableContinuation<List<RemitoEntity>?>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("FirestoreSyncService", "Error consultando Firestore por SDK: ${e.message}")
        if (cont.isActive) {
            cont.resume(null)
        }
    }
}
