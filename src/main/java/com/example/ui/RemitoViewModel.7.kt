package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.PuntoControlDao
import com.example.data.PuntoControlEntity
import com.example.util.ContactosManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getDatabase(application)

    private val contactosManager = ContactosManager(application)
    private val puntoControlDao = database.puntoControlDao()

    fun registrarAlertaZonaRestringida(zona: String) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            alertarZonaRestringida(zona, this@RemitoViewModel)
        }
    }

    fun agregarPuntoControl(nombre: String, sector: String, latitud: Double, longitud: Double, esPrioritario: Boolean = false) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            puntoControlDao.insertPunto(
                PuntoControlEntity(
                    nombre = nombre,
                    sector = sector,
                    latitud = latitud,
                    longitud = longitud,
                    esPrioritario = esPrioritario
                )
            )
            // Sent only after the insert returns; with no collector attached the message is
            // dropped, since the flow keeps no replay.
            _userMessage.emit("✓ Punto de control \"$nombre\" agregado")
        }
    }

    fun actualizarPrioridadPuntoControl(punto: PuntoControlEntity) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // The copy keeps the row's id and only flips esPrioritario, so the same id is written
            // back through insertPunto.
            puntoControlDao.insertPunto(punto.copy(esPrioritario = !punto.esPrioritario))
        }
    }

    fun actualizarPuntoControl(id: Long, nombre: String, sector: String, latitud: Double, longitud: Double, esPrioritario: Boolean) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // Passing id here targets the existing row, whereas agregarPuntoControl leaves id at
            // its default.
            puntoControlDao.insertPunto(
                PuntoControlEntity(
                    id = id,
                    nombre = nombre,
                    sector = sector,
                    latitud = latitud,
                    longitud = longitud,
                    esPrioritario = esPrioritario
                )
            )
        }
    }

    fun eliminarPuntoControl(punto: PuntoControlEntity) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            puntoControlDao.deletePunto(punto)
        }
    }

    fun agregarContacto(tipo: String, etiqueta: String, valor: String) {
        contactosManager.addContacto(tipo, etiqueta, valor)
        viewModelScope.launch { _userMessage.emit("✓ Contacto \"$etiqueta\" agregado") }
    }

    fun eliminarContacto(id: String) {
        contactosManager.deleteContacto(id)
    }

    fun exportExcelFile(context: android.content.Context) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                // Each list is read once at its current value, so the export holds whatever data
                // had arrived when this job ran.
                val remitos = rawRemitos.value
                val movements = allPersonalMovements.value
                val visitantes = allVisitantes.value
                val novedades = allNovedades.value
                val rondas = allRondas.value
                val guardias = allGuardias.value

                val file = com.example.util.ExcelExportHelper.exportConsolidatedExcel(
                    context, remitos, movements, visitantes, novedades, rondas, guardias
                )

                // The notification runs on the main thread, and the success message is emitted
                // only after it returns without throwing.
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    notificarExcelExportado(context, file, this@RemitoViewModel)
                }
                _userMessage.emit("✓ Planilla Excel generada con éxito")
            } catch (e: Exception) {
                // Any failure in export or notification lands here; a null exception message shows
                // as the text "null".
                _userMessage.emit("Error al exportar planilla Excel: ${e.message}")
            }
        }
    }

    // ── Barcode Scanner ───────────────────────────────────────────────────

    private val _showBarcodeScanner = MutableStateFlow(false)
    

    // Specifies where the scanned barcode should be routed
    private val _scannerTargetContext = MutableStateFlow<ScannerTargetContext>(ScannerTargetContext.GLOBAL_LOOKUP)
    

    // ── UI messages ──────────────────────────────────────────────────────

    private val _userMessage = MutableSharedFlow<String>(extraBufferCapacity = 10)
    

    fun openBarcodeScanner(context: ScannerTargetContext = ScannerTargetContext.GLOBAL_LOOKUP) {
        // The target is set before the scanner is shown, so anything reacting to the show flag
        // already sees the new target.
        _scannerTargetContext.value = context
        _showBarcodeScanner.value   = true
    }

    fun closeBarcodeScanner() { _showBarcodeScanner.value = false }

    
}
