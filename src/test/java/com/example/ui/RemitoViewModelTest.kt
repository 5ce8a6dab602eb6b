/*
 * Exercises RemitoViewModel under Robolectric against the real Room database from AppDatabase. It
 * covers three flows: saving and then editing a remito with its stock accounting, setting an
 * item's stock directly, and running a patrol round through to its summary novedad. The ViewModel
 * lives in a ViewModelStore that is cleared after each test, which cancels viewModelScope. Its
 * coroutines run on the main looper, so every result is read through await, which advances that
 * looper's clock and polls a condition. Flows that the test reads through .value are kept
 * collected by a collector launched in viewModelScope.
 */
package com.example.ui

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.InventoryItemEntity
import com.example.ui.components.CheckpointStatus
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemitoViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<BodegaRemitoApp>()
    private val store = ViewModelStore()
    // Made the way MainActivity gets it: the AndroidViewModel factory with the real application.
    private val viewModel = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[RemitoViewModel::class.java]

    @After
    fun clear() = store.clear()

    /** Runs the main looper (where viewModelScope lives) until [check] gives a value. */
    private fun <T : Any> await(check: () -> T?): T {
        // Tries at most 300 times. Each round gives the main looper 100 ms of clock time and then
        // sleeps 10 ms of real time, so Room's background threads also get to run. A condition
        // that is still null after the last round fails the test.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            check()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    @Test
    fun savedRemitoShowsInTheFilteredListTakesStockAndKeepsItsCreationTimeWhenEdited() {
        val inventory = AppDatabase.getDatabase(app).inventoryItemDao()
        runBlocking { inventory.insertItem(InventoryItemEntity(codigo = "INV-77", nombre = "Taladro", categoria = "Herramientas", stockActual = 5)) }
        // Collecting keeps filteredRemitos updating while the test reads only its current value.
        viewModel.viewModelScope.launch { viewModel.filteredRemitos.collect {} }
        viewModel.openNewRemitoForm()
        // The lower-case patente "ab 123 cd" is expected back upper-cased as "AB 123 CD".
        // codigoBarras ties the remito to the INV-77 item inserted above.
        viewModel.updateForm { it.copy(nombre = "Juan", apellido = "Pérez", patente = "ab 123 cd", numeroRemito = "R-0001-777", codigoBarras = "INV-77") }
        viewModel.addPhotoToForm("${app.filesDir}/remito_777.jpg")

        viewModel.saveRemito()

        // Waits both for the row to appear and for formState to go back to null, so the save has
        // finished before the stock is checked.
        val saved = await { viewModel.filteredRemitos.value.firstOrNull { it.numeroRemito == "R-0001-777" }?.takeIf { viewModel.formState.value == null } }
        assertEquals(listOf("AB 123 CD", "${app.filesDir}/remito_777.jpg"), listOf(saved.patente, saved.fotoPath))
        // Saving once takes one unit of stock: 5 becomes 4.
        assertEquals(4, runBlocking { inventory.findByBarcodeOrCode("INV-77") }!!.stockActual)

        // Editing keeps the same id. The second save must leave createdAt unchanged and the stock
        // still at 4, so an edit does not count as another withdrawal.
        viewModel.openEditRemitoForm(saved)
        viewModel.updateForm { it.copy(motivoSalida = "Devolución") }
        viewModel.saveRemito()

        val edited = await { viewModel.filteredRemitos.value.firstOrNull { it.id == saved.id && it.motivoSalida == "Devolución" } }
        assertEquals(saved.createdAt, edited.createdAt)
        assertEquals(4, runBlocking { inventory.findByBarcodeOrCode("INV-77") }!!.stockActual)
    }

    @Test
    fun stockIsSetToTheGivenValue() {
        val inventory = AppDatabase.getDatabase(app).inventoryItemDao()
        runBlocking { inventory.insertItem(InventoryItemEntity(codigo = "INV-88", nombre = "Casco", categoria = "EPP", stockActual = 3)) }

        viewModel.updateInventoryItemStock("INV-88", 7)

        // takeIf turns the old value 3 into null, so await keeps polling until the write lands; 7
        // is then asserted.
        assertEquals(7, await { runBlocking { inventory.findByBarcodeOrCode("INV-88") }?.stockActual?.takeIf { it != 3 } })
    }

    @Test
    fun roundStartsAndFinishesWithASummaryNovedad() {
        // Before the round starts, the test grants location permission, enables the GPS provider
        // and simulates one fix at the first checkpoint's coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -34.6; longitude = -58.4; time = System.currentTimeMillis()
        })
        viewModel.viewModelScope.launch { viewModel.activeRonda.collect {} }
        val puntos = listOf(CheckpointStatus("Portón", "Norte", -34.6, -58.4), CheckpointStatus("Depósito", "Sur", -34.7, -58.5))

        // Launched in viewModelScope so its work runs on the main looper that await advances;
        // activeRonda is then awaited until it is non-null.
        viewModel.viewModelScope.launch { viewModel.iniciarRonda(puntos, "Ana Gómez", "Planta Norte", "COMPLETA") }
        val ronda = await { viewModel.activeRonda.value }
        assertEquals("Ana Gómez", ronda.guardia)
        // Only the first of the two checkpoints is marked.
        viewModel.marcarCheckpoint(0, ronda.horaInicio)
        viewModel.finalizarRonda()

        // Finishing the round records a novedad of type RONDA. Each poll reads the DAO flow's
        // first emission until such a row appears.
        val resumen = await { runBlocking { viewModel.novedadDao.getAllNovedades().first() }.firstOrNull { it.tipo == "RONDA" } }
        assertEquals("Ana Gómez", resumen.guardiaResponsable)
        val fin = runBlocking { viewModel.rondaDao.getRondaById(ronda.id) }!!
        // One of two points verified still gives estado COMPLETADA, with puntosVerificados 1 and
        // totalPuntos 2.
        assertEquals(listOf("COMPLETADA", 1, 2), listOf(fin.estado, fin.puntosVerificados, fin.totalPuntos))
    }
}
