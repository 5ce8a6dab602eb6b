package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CloudSyncManager
import com.example.data.InventoryItemDao
import com.example.data.InventoryItemEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class RemitoViewModel(
    application: Application,
    val repository: RemitoRepository,
    private val inventoryDao: InventoryItemDao,
    val cloudSyncManager: CloudSyncManager
) : AndroidViewModel(application) {

    private val _showBarcodeScanner = MutableStateFlow(false)
    private val _scannerTargetContext = MutableStateFlow(ScannerTargetContext.GLOBAL_LOOKUP)
    private val _activeScannedItem = MutableStateFlow<InventoryItemEntity?>(null)
    private val _userMessage = MutableSharedFlow<String>()

    // ==========================================
    // Contextual Inventory Integration & Barcode Scanner Bridge
    // ==========================================

    suspend fun lookupInventoryItem(code: String): InventoryItemEntity? {
        // Trimmed so stray whitespace around a scanned code still matches.
        return withContext(Dispatchers.IO) {
            inventoryDao.findByBarcodeOrCode(code.trim())
        }
    }

    fun insertInventoryItem(item: InventoryItemEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            inventoryDao.insertItem(item)
            // Emitted after the local save and before the cloud sync. A SharedFlow without replay
            // drops the message if nothing is collecting, and the sync waits until every collector
            // has taken it.
            _userMessage.emit("✓ Artículo '${item.nombre}' guardado en inventario")
            cloudSyncManager.syncInventoryItem(item)
        }
    }

    fun saveNewInventoryItem(item: InventoryItemEntity) {
        insertInventoryItem(item)
    }

    fun updateInventoryItem(item: InventoryItemEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            inventoryDao.updateItem(item)
            _userMessage.emit("✓ Artículo actualizado en inventario")
            cloudSyncManager.syncInventoryItem(item)
        }
    }

    fun updateInventoryStock(code: String, delta: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            inventoryDao.updateStock(code, delta)
            // Re-read after the stock change so the sync sends the updated row. If the code
            // matches no item, nothing is synced.
            val item = inventoryDao.findByBarcodeOrCode(code)
            if (item != null) {
                cloudSyncManager.syncInventoryItem(item)
            }
        }
    }

    fun onInventoryItemSelectedFromScanner(
        item: InventoryItemEntity,
        target: ScannerTargetContext = _scannerTargetContext.value
    ) {
        _activeScannedItem.value = item
        _showBarcodeScanner.value = false

        when (target) {
            // Fields the user has filled are kept. The note number is set only when blank, and the
            // reason only when blank or still the default text. For example, codigo
            // "ABC1234567890" gives "R-34567890", and a code of 8 or fewer characters is used
            // whole.
            ScannerTargetContext.REMITO_FORM -> {
                // Auto-populate the dispatch note form fields if we are in dispatch mode
                updateForm { current ->
                    current.copy(
                        numeroRemito = if (current.numeroRemito.isBlank()) "R-" + item.codigo.takeLast(8) else current.numeroRemito,
                        motivoSalida = if (current.motivoSalida.isBlank() || current.motivoSalida == "Entrega de mercadería") {
                            "Salida de Inventario: ${item.nombre} [${item.codigo}]"
                        } else {
                            current.motivoSalida
                        },
                        codigo = item.codigo,
                        nombre = item.nombre
                    )
                }
                // emit suspends, so it needs a coroutine in this non-suspending function.
                viewModelScope.launch {
                    _userMessage.emit("✓ Artículo '${item.nombre}' vinculado al remito")
                }
            }
            ScannerTargetContext.PERSONAL_FORM -> {
                // Confirm that the equipment was identified
                viewModelScope.launch {
                    _userMessage.emit("✓ Equipo '${item.nombre}' identificado para registro")
                }
            }
            ScannerTargetContext.GLOBAL_LOOKUP -> {
                // Just display quick info
                viewModelScope.launch {
                    _userMessage.emit("✓ Artículo identificado: ${item.nombre} (Stock: ${item.stockActual} ${item.unidadMedida})")
                }
            }
        }
    }
}
