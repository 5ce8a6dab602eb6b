/*
 * Runs CloudSyncManager with Firestore as its primary provider and checks the result through the
 * manager's firestoreService and through FirebaseFirestore directly. Each test picks the mode and
 * a project id before syncing.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirestoreSyncTest {
    private val manager = CloudSyncManager(ApplicationProvider.getApplicationContext())
    private val firestore = manager.firestoreService

    @Test
    fun remitoIsUploadedFetchedBackAndDeleted() = runBlocking {
        manager.primaryCloudProvider = CloudSyncManager.MODE_FIRESTORE
        // Disabled with the mode alone; the project id is set on the next line, before any sync.
        assertFalse(firestore.isEnabled)
        firestore.projectId = "planta-norte"
        val remito = RemitoEntity(fecha = "12/03/2025", nombre = "Ana", apellido = "Gil", patente = "ab123cd",
            numeroRemito = "R-77", motivoSalida = "Reparación", fotoPath = "")

        assertTrue(manager.syncRemito(remito, "Juan"))
        val fetched = firestore.fetchAllRemoteRemitos()
        assertTrue(fetched.first)
        // The plate goes up as "ab123cd" and comes back as "AB123CD".
        assertEquals("AB123CD", fetched.second.single { it.numeroRemito == "R-77" }.patente)

        assertTrue(firestore.deleteRemoteRemito("R-77"))
        // After deletion the listing no longer holds R-77.
        assertTrue(firestore.fetchAllRemoteRemitos().second.none { it.numeroRemito == "R-77" })
    }

    @Test
    fun aNovedadAndAMovementDatedWithSlashesLieDirectlyInTheirCollections() = runBlocking {
        manager.primaryCloudProvider = CloudSyncManager.MODE_FIRESTORE
        firestore.projectId = "planta-norte"
        assertTrue(manager.syncNovedad(NovedadEntity(id = 5, fecha = "12/03/2025", hora = "09:00", tipo = "NOVEDAD",
            titulo = "Portón", detalle = "No cierra")))
        assertTrue(manager.syncPersonalMovement(PersonalMovementEntity(id = 6, fecha = "12/03/2025", hora = "08:00",
            tipo = "ENTRADA", nombreCompleto = "Luis Paz", documentoLegajo = "30111222", empresaSector = "Logística")))

        // Filled by success listeners; the assertion reads it right after get(), so both listeners
        // must have run by then, and on failure the message prints the ids found.
        val ids = mutableListOf<String>()
        listOf("novedades", "personal_movements").forEach { coleccion ->
            FirebaseFirestore.getInstance().collection(coleccion).get().addOnSuccessListener { ids += it.documents.map { doc -> doc.id } }
        }
        // Document ids swap the slashes of 12/03/2025 for dashes and append the row id, plus the
        // lowercase tipo for movements.
        assertTrue(ids.toString(), ids.containsAll(listOf("nov_12-03-2025_5", "mov_12-03-2025_6_entrada")))
    }
}
