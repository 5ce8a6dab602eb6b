/*
 * Writes rows through the Room DAOs of the app database under Robolectric and reads them back
 * inside runBlocking, through both suspend calls and Flow.first() snapshots. Tables are not
 * emptied between tests, so every assertion narrows results to its own rows by id, name or date
 * prefix.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DaoImplTest {
    private val database = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())

    @Test
    fun guardWhoClockedInIsActiveUntilClockOut() = runBlocking {
        val dao = database.guardiaTurnoDao()
        val guardia = GuardiaTurnoEntity(fecha = "2025-03-10", turno = "MAÑANA", objetivo = "Planta",
            nombre = "Juana Pérez", legajo = "L-17", horaEntrada = "06:00:00")
        // insert returns the new row id; copy(id = id) then makes the comparison cover every other
        // stored field.
        val id = dao.insert(guardia)

        assertEquals(listOf(guardia.copy(id = id)), dao.getActiveGuardias().first().filter { it.id == id })
        // Found despite lowercase letters and surrounding spaces in the name.
        assertEquals(id, dao.findActiveGuardiaByName("2025-03-10", "  juana pérez ")?.id)

        dao.clockOutGuardia(id, "14:00:00")

        // Clocking out removes the guard from both active lookups.
        assertTrue(dao.getActiveGuardiasList().none { it.id == id })
        assertNull(dao.findActiveGuardiaByName("2025-03-10", "Juana Pérez"))
        assertEquals("14:00:00", dao.getAllGuardiasTurno().first().single { it.id == id }.horaSalida)
    }

    @Test
    fun inventoryItemIsFoundByCodeAndItsStockMoves() = runBlocking {
        val dao = database.inventoryItemDao()
        val id = dao.insertItem(InventoryItemEntity(codigo = "779-TEST", nombre = "Taladro", categoria = "Herramientas", stockActual = 5))

        // A delta, not a new value: 5 + (−2) = 3.
        dao.updateStock("779-TEST", -2)

        val item = dao.findByBarcodeOrCode("779-TEST")!!
        assertEquals(id, item.id)
        assertEquals(3, item.stockActual)
        // Matches a fragment inside the code "779-TEST".
        assertEquals(listOf(item), dao.searchItems("9-TES").first())
    }

    @Test
    fun controlPointsListPriorityFirst() = runBlocking {
        val dao = database.puntoControlDao()
        // Counted first because rows from other tests may remain.
        val before = dao.countPuntos()
        dao.insertPunto(PuntoControlEntity(nombre = "A Portón", sector = "Norte", latitud = -34.6, longitud = -58.4))
        dao.insertPunto(PuntoControlEntity(nombre = "Z Depósito", sector = "Sur", latitud = -34.7, longitud = -58.5, esPrioritario = true))

        val nombres = dao.getAllPuntos().first().map { it.nombre }.filter { it == "A Portón" || it == "Z Depósito" }
        // The prioritised point comes before "A Portón" even though it sorts later by name.
        assertEquals(listOf("Z Depósito", "A Portón"), nombres)
        assertEquals(before + 2, dao.countPuntos())
    }

    @Test
    fun rosterComesNewestDayFirst() = runBlocking {
        val dao = database.rosterTurnoDao()
        dao.insert(RosterTurnoEntity(fecha = "2031-01-09", sector = "Portería", turno = "NOCHE", guardiaAsignado = "Eva Ríos"))
        dao.insert(RosterTurnoEntity(fecha = "2031-01-10", sector = "Portería", turno = "NOCHE", guardiaAsignado = "Luis Paz"))

        // Newest date first: "2031-01-10" before "2031-01-09".
        assertEquals(listOf("2031-01-10", "2031-01-09"), dao.getAll().first().map { it.fecha }.filter { it.startsWith("2031-01") })
    }
}
