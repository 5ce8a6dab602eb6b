package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.InventoryItemEntity
import com.example.data.RemitoEntity
import com.example.data.UserProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class RemitoViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getDatabase(application)
    private val remitoDao = database.remitoDao()
    private val inventoryDao = database.inventoryItemDao()
    private val darkModeManager = com.example.data.DarkModeManager(application)
    private val userSessionManager = com.example.data.UserSessionManager(application)
    val cloudSyncManager = com.example.data.CloudSyncManager()

    val activeUser = userSessionManager.activeUserFlow

    private val _showUserSelectionDialog = MutableStateFlow(false)
    val showUserSelectionDialog: StateFlow<Boolean> = _showUserSelectionDialog.asStateFlow()

    fun openUserSelectionDialog() { _showUserSelectionDialog.value = true }
    fun closeUserSelectionDialog() { _showUserSelectionDialog.value = false }

    fun selectUser(user: UserProfile) {
        userSessionManager.selectUser(user)
        viewModelScope.launch {
            _userMessage.emit("Operador activo: ${user.nombre}")
        }
    }

    fun updateCustomUser(nombre: String, rol: String, turno: String, legajo: String) {
        userSessionManager.updateCustomUser(nombre, rol, turno, legajo)
        viewModelScope.launch {
            _userMessage.emit("Nuevo usuario activado: $nombre")
        }
    }

    fun updateEmailPrincipal(email: String): Boolean {
        val success = userSessionManager.updateEmailPrincipal(email)
        // The confirmation is sent only when the change was accepted; the result is returned to
        // the caller either way.
        if (success) {
            viewModelScope.launch {
                _userMessage.emit("Correo principal actualizado: $email")
            }
        }
        return success
    }

    /**
     * WhileSubscribed(5000) keeps the upstream alive for five seconds after the last collector
     * leaves, so short gaps such as a screen rotation do not restart it; false is shown until the
     * stored value arrives.
     */
    val isDarkMode = darkModeManager.isDarkModeFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = false
    )

    fun toggleDarkMode() {
        darkModeManager.toggleDarkMode()
    }

    private val _activeTab = MutableStateFlow(AppTab.INVENTORY)
    val activeTab: StateFlow<AppTab> = _activeTab.asStateFlow()

    fun setAppTab(tab: AppTab) {
        _activeTab.value = tab
    }

    val searchQuery = MutableStateFlow("")
    val statusFilter = MutableStateFlow("TODOS")

    /**
     * Recomputed whenever the database list, the query or the filter changes; a blank query
     * matches every remito, otherwise a case-insensitive match in any of the three fields is
     * enough.
     */
    val remitos: StateFlow<List<RemitoEntity>> = combine(
        remitoDao.getAllRemitos(),
        searchQuery,
        statusFilter
    ) { items, query, filter ->
        items.filter { item ->
            val matchesSearch = query.isBlank() ||
                    item.numeroRemito.contains(query, ignoreCase = true) ||
                    item.destinatarioNombre.contains(query, ignoreCase = true) ||
                    item.destinoLugar.contains(query, ignoreCase = true)


            val matchesFilter = filter == "TODOS" || item.status == filter

            matchesSearch && matchesFilter
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    val inventoryItems: StateFlow<List<InventoryItemEntity>> = inventoryDao.getAllInventoryItems()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    private val _showInventoryFormDialog = MutableStateFlow(false)
    val showInventoryFormDialog: StateFlow<Boolean> = _showInventoryFormDialog.asStateFlow()

    private val _editingInventoryItem = MutableStateFlow<InventoryItemEntity?>(null)
    val editingInventoryItem: StateFlow<InventoryItemEntity?> = _editingInventoryItem.asStateFlow()

    /**
     * A null editing item tells the form it is creating a new article rather than editing one.
     */
    fun openNewInventoryItemForm() {
        _editingInventoryItem.value = null
        _showInventoryFormDialog.value = true
    }

    fun openEditInventoryItemForm(item: InventoryItemEntity) {
        _editingInventoryItem.value = item
        _showInventoryFormDialog.value = true
    }

    fun closeInventoryItemForm() {
        _editingInventoryItem.value = null
        _showInventoryFormDialog.value = false
    }

    fun saveInventoryItemFromDialog(item: InventoryItemEntity) {
        // The insert completes before the dialog closes, so the list reflects the saved item when
        // the form disappears.
        viewModelScope.launch(Dispatchers.IO) {
            inventoryDao.insertItem(item)
            _showInventoryFormDialog.value = false
            _editingInventoryItem.value = null
            _userMessage.emit("✓ Artículo '${item.nombre}' guardado en inventario")
            // Sync starts only after the insert finished and the message was handed to collectors,
            // so a slow collector delays it.
            cloudSyncManager.syncInventoryItem(item)
        }
    }

    // Remito form state
    private val _formState = MutableStateFlow(RemitoFormState())
    val formState: StateFlow<RemitoFormState> = _formState.asStateFlow()

    /**
     * No replay and no buffer: emit suspends until every current collector has taken the message,
     * and a message emitted while nobody collects is dropped.
     */
    internal val _userMessage = MutableSharedFlow<String>()
    val userMessage: SharedFlow<String> = _userMessage.asSharedFlow()

    private val _showBarcodeScanner = MutableStateFlow(false)
    val showBarcodeScanner: StateFlow<Boolean> = _showBarcodeScanner.asStateFlow()

    fun openBarcodeScanner() { _showBarcodeScanner.value = true }
    fun closeBarcodeScanner() { _showBarcodeScanner.value = false }

    fun onBarcodeScannedOnlyFromScanner(code: String, target: ScannerTargetContext) {
        _showBarcodeScanner.value = false
        when (target) {
            ScannerTargetContext.REMITO_FORM -> {
                updateForm { current ->
                    current.copy(
                        numeroRemito = if (current.numeroRemito.isBlank()) code else current.numeroRemito,
                        itemCodigo = code
                    )
                }
                viewModelScope.launch {
                    _userMessage.emit("✓ Código vinculado al remito: $code")
                }
            }
            else -> {
                viewModelScope.launch {
                    _userMessage.emit("✓ Código escaneado: $code")
                }
            }
        }
    }

    fun startRemitoFromInventoryItem(item: InventoryItemEntity) {
        _showBarcodeScanner.value = false
        // Opens the form first so the prefilled values set below are applied after anything the
        // opening sets, not overwritten by it.
        openNewRemitoForm()

        // Remito number from the last 6 characters of the item code, or of the current time if the code is blank
        val autoDespachoNum = "R-" + (item.codigo.takeLast(6).ifBlank { System.currentTimeMillis().toString().takeLast(6) })

        // Worked example: a code "ABC1234567" gives "R-234567"; a code shorter than six
        // characters, such as "A12", is used whole as "R-A12"; a blank or all-space code falls
        // back to the clock digits.
        updateForm { current ->
            current.copy(
                numeroRemito = autoDespachoNum,
                destinoLugar = "Salida de Inventario: ${item.nombre} [${item.codigo}] - 1 ${item.unidadMedida}",
                itemCodigo = item.codigo,
                itemNombre = item.nombre
            )
        }

        viewModelScope.launch {
            _userMessage.emit("✓ Nuevo remito preparado para salida de '${item.nombre}'")
        }
    }

    fun startEntradaFromInventoryItem(item: InventoryItemEntity) {
        _showBarcodeScanner.value = false
        openPersonalForm("ENTRADA")
        viewModelScope.launch {
            _userMessage.emit("✓ Registro de ingreso iniciado para '${item.nombre}'")
        }
    }

}
