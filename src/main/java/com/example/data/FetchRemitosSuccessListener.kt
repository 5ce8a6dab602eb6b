/*
 * Turns a Firestore query result into RemitoEntity objects through the service's mapDocToRemito
 * and resumes the waiting coroutine with the list.
 */
package com.example.data

import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class FetchRemitosSuccessListener(
    private val service: BaseFirestoreSyncService,
    private val cont: CancellableContinuation<List<RemitoEntity>?>
) : Function1<QuerySnapshot, Unit> {
    override fun invoke(snapshot: QuerySnapshot) {
        val list = mutableListOf<RemitoEntity>()
        for (doc in snapshot.documents) {
            // A document without data is mapped from an empty map, and null results are skipped,
            // so the list may be empty.
            val mapped = service.mapDocToRemito(doc.id, doc.data ?: emptyMap())
            if (mapped != null) {
                list.add(mapped)
            }
        }
        if (cont.isActive) {
            cont.resume(list)
        }
    }
}
