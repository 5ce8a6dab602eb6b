package com.example.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.CloudSyncManager
import com.example.data.InventoryItemEntity
import com.example.data.RemitoEntity
import com.example.data.UserProfile
import com.example.util.RemitoPdfHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    // ── DAO & infra ────────────────────────────────────────
    private val db            = AppDatabase.getDatabase(application)
    private val remitoDao     = db.remitoDao()
    private val inventoryDao  = db.inventoryItemDao() // Inventory DAO
    private val ronduleraDao  = db.rondaDao()
    val cloudSyncManager = CloudSyncManager(application)

    // ── Current logged-in guardia ───────────────────────────
    private val _currentUser = MutableStateFlow(UserProfile())
    val currentUser: StateFlow<UserProfile> = _currentUser
    // ── UI State ────────────────────────────────────────────────────────
    private val _currentPhotoUri = MutableStateFlow<Uri?>(null)
    val currentPhotoUri: StateFlow<Uri?> = _currentPhotoUri

    val chatMessages = MutableStateFlow<List<ChatMessage>>(listOf(
        ChatMessage(role = ChatMessageRole.ASSISTANT, text = "¡Hola! Soy Logistics Scanner AI, tu asistente de seguridad laboral. Puedo ayudarte a redactar el turno, firmar entregas o encontrar asignaciones con OCR. ¿En qué te ayudo hoy?")
    ))
    val isAiChatLoading = MutableStateFlow(false)

    // OCR State Flow
    private val _inventoryOcrState = MutableStateFlow<ResultadoOCR?>(null)
    val inventoryOcrState: StateFlow<ResultadoOCR?> = _inventoryOcrState

    /**
     * No replay or buffer, so a message emitted while nothing collects is dropped rather than
     * queued.
     */
    private val _userMessage = MutableSharedFlow<String>()
    val userMessage: SharedFlow<String> = _userMessage

    /** Prints a remito as a PDF, using the current user's name or a default one when it is blank. */
    fun printRemitoPdf(remito: RemitoEntity) {
        viewModelScope.launch {
            // ifBlank also swaps in the default for a name made only of whitespace.
            RemitoPdfHelper.printPdf(getApplication(), remito, currentUser.value.nombre.ifBlank { "EMPRESA EJEMPLO" })
        }
    }

    /** Sets the stock of an item to the given value, then syncs it to the cloud */
    fun updateInventoryItemStock(codigo: String, newStock: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            inventoryDao.updateStock(codigo, newStock)
            // Emitted whether or not a row matched the code, and before the cloud sync starts.
            _userMessage.emit("Stock actualizado: $newStock unidades")
            // Trigger cloud sync
            val item = inventoryDao.findByBarcodeOrCode(codigo)
            if (item != null) {
                cloudSyncManager.syncInventoryItem(item)
            }
        }
    }

    /** Deletes an item from inventory */
    fun deleteInventoryItem(item: InventoryItemEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            inventoryDao.deleteItem(item)
            // The name comes from the passed entity, not from a fresh read of the stored row.
            _userMessage.emit("Artículo '${item.nombre}' eliminado del inventario")
        }
    }

    /** Does nothing. */
    fun loadSampleDataForTesting() {}

    /**
     * Every input yields this error-shaped result: the raw text is kept only in observaciones and
     * cantidad is left empty.
     */
    private fun handleOcrResult(rawText: String): ResultadoOCR {
        val errorMsg = "No se pudo procesar el reporte."
        return ResultadoOCR(
            articulo = errorMsg,
            codigo = "—",
            tipo = "—",
            destino = "—",
            cantidad = "",
            observaciones = "Error: $rawText"
        )
    }
}
