package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AdminAuthManager
import com.example.data.AppDatabase
import com.example.data.CloudSyncManager
import com.example.data.GuardiaTurnoDao
import com.example.data.GuardiaTurnoEntity
import com.example.data.InventoryItemDao
import com.example.data.InventoryItemEntity
import com.example.data.NovedadDao
import com.example.data.NovedadEntity
import com.example.data.PersonalMovementDao
import com.example.data.PersonalMovementEntity
import com.example.data.PuntoControlDao
import com.example.data.PuntoControlEntity
import com.example.data.RemitoEntity
import com.example.data.RemitoRepository
import com.example.data.RondaDao
import com.example.data.RondaEntity
import com.example.data.RosterTurnoDao
import com.example.data.RosterTurnoEntity
import com.example.data.ThemeMode
import com.example.data.UserProfile
import com.example.data.UserSessionManager
import com.example.data.VisitanteDao
import com.example.data.VisitanteEntity
import com.example.ui.components.CheckpointStatus
import com.example.ui.components.QrParsedRemito
import com.example.util.CompanyLocationManager
import com.example.util.ContactosManager
import com.example.util.FallDetectionManager
import com.example.util.GeofenceStatus
import com.example.util.NetworkMonitor
import kotlin.Pair
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        // Frecuencia con la que se vuelve a pedir el check-in y ventana para contestarlo.
        private const val CHECK_IN_INTERVALO_MS = 15 * 60 * 1000L
        /**
         * The trailing L makes the whole product a Long, so it compares directly with millisecond
         * timestamps. This interval is 15 * 60 * 1000 = 900,000 ms and the reply window is 2 * 60
         * * 1000 = 120,000 ms.
         */
        private const val CHECK_IN_VENTANA_RESPUESTA_MS = 2 * 60 * 1000L
    }

    /**
     * The online state comes straight from NetworkMonitor, with no extra mapping in this class.
     */
    private val networkMonitor = NetworkMonitor(application)

    val isOnline: StateFlow<Boolean> = networkMonitor.isOnline

    val adminAuthManager = AdminAuthManager(application)

    val isAdminUnlocked: StateFlow<Boolean> = adminAuthManager.isLoggedIn
    val isMaintenanceLocked: StateFlow<Boolean> = adminAuthManager.isLocked

    private var pendingAdminAction: (() -> Unit)? = null

    private val userSessionManager = UserSessionManager(application)
    val currentUser: StateFlow<UserProfile?> = userSessionManager.currentUserFlow

    val emailPrincipal: StateFlow<String> = userSessionManager.emailPrincipalFlow

    // Tema elegido por el usuario.
    val themeMode: StateFlow<ThemeMode> = userSessionManager.themeModeFlow

    /**
     * Compara la posición del dispositivo con la ubicación de la empresa.
     */
    private val companyLocationManager = CompanyLocationManager(application)
    val geofenceStatus: StateFlow<GeofenceStatus> = companyLocationManager.status

    private val contactosManager = ContactosManager(application)

    private val personalDao = AppDatabase.getDatabase(application).personalMovementDao()
    private val novedadDao = AppDatabase.getDatabase(application).novedadDao()
    private val inventoryDao = AppDatabase.getDatabase(application).inventoryItemDao()
    private val visitanteDao = AppDatabase.getDatabase(application).visitanteDao()
    private val rondaDao = AppDatabase.getDatabase(application).rondaDao()
    private val guardiaTurnoDao = AppDatabase.getDatabase(application).guardiaTurnoDao()
    private val puntoControlDao = AppDatabase.getDatabase(application).puntoControlDao()
    private val rosterTurnoDao = AppDatabase.getDatabase(application).rosterTurnoDao()

    private val cloudSyncManager = CloudSyncManager(application)
    private val repository = RemitoRepository(AppDatabase.getDatabase(application).remitoDao(), cloudSyncManager)

    private val _showBarcodeScanner = MutableStateFlow(false)
    val showBarcodeScanner: StateFlow<Boolean> = _showBarcodeScanner.asStateFlow()

    /**
     * The scanner starts aimed at a new remito until another context is set.
     */
    private val _scannerTargetContext = MutableStateFlow(ScannerTargetContext.NEW_REMITO)
    val scannerTargetContext: StateFlow<ScannerTargetContext> = _scannerTargetContext.asStateFlow()

    private val _activeScannedItem = MutableStateFlow<InventoryItemEntity?>(null)
    val activeScannedItem: StateFlow<InventoryItemEntity?> = _activeScannedItem.asStateFlow()

    /**
     * The app opens on the REPORTES tab.
     */
    private val _activeTab = MutableStateFlow(AppTab.REPORTES)
    val activeTab: StateFlow<AppTab> = _activeTab.asStateFlow()

    private val _showUserSelectionDialog = MutableStateFlow(false)
    val showUserSelectionDialog: StateFlow<Boolean> = _showUserSelectionDialog.asStateFlow()

    // Estados para los formularios de registro de Personal
    private val _showPersonalFormDialog = MutableStateFlow(false)
    val showPersonalFormDialog: StateFlow<Boolean> = _showPersonalFormDialog.asStateFlow()

    private val _personalFormTipo = MutableStateFlow(PersonalMovementEntity.TIPO_INGRESO)
    val personalFormTipo: StateFlow<String> = _personalFormTipo.asStateFlow()

    private val _personalFormIsControlExterno = MutableStateFlow(false)
    val personalFormIsControlExterno: StateFlow<Boolean> = _personalFormIsControlExterno.asStateFlow()

    private val _showNovedadFormDialog = MutableStateFlow(false)
    val showNovedadFormDialog: StateFlow<Boolean> = _showNovedadFormDialog.asStateFlow()
    private val _showVisitanteFormDialog = MutableStateFlow(false)
    val showVisitanteFormDialog: StateFlow<Boolean> = _showVisitanteFormDialog.asStateFlow()
    private val _showGuardiaClockInDialog = MutableStateFlow(false)
    val showGuardiaClockInDialog: StateFlow<Boolean> = _showGuardiaClockInDialog.asStateFlow()

    private val _activeQrRemito = MutableStateFlow<QrParsedRemito?>(null)
    val activeQrRemito: StateFlow<QrParsedRemito?> = _activeQrRemito.asStateFlow()

    private val _photoZoomState = MutableStateFlow<Pair<List<String>, Int>?>(null)
    val photoZoomState: StateFlow<Pair<List<String>, Int>?> = _photoZoomState.asStateFlow()

    private val _showInventoryFormDialog = MutableStateFlow(false)
    val showInventoryFormDialog: StateFlow<Boolean> = _showInventoryFormDialog.asStateFlow()

    private val _editingInventoryItem = MutableStateFlow<InventoryItemEntity?>(null)
    val editingInventoryItem: StateFlow<InventoryItemEntity?> = _editingInventoryItem.asStateFlow()

    private val _showCameraForNewRemito = MutableStateFlow(false)
    val showCameraForNewRemito: StateFlow<Boolean> = _showCameraForNewRemito.asStateFlow()

    private val _showAdminLoginDialog = MutableStateFlow(false)
    val showAdminLoginDialog: StateFlow<Boolean> = _showAdminLoginDialog.asStateFlow()

    // Panel (diálogo) de ajustes y configuraciones del administrador desbloqueado.
    private val _showAdminPanelDialog = MutableStateFlow(false)
    val showAdminPanelDialog: StateFlow<Boolean> = _showAdminPanelDialog.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * With ALL as the starting filter and an empty query, filteredRemitos begins as the full
     * remito list.
     */
    private val _activeFilter = MutableStateFlow(RemitoFilter.ALL)
    val activeFilter: StateFlow<RemitoFilter> = _activeFilter.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    private val _isSavingRemito = MutableStateFlow(false)
    val isSavingRemito: StateFlow<Boolean> = _isSavingRemito.asStateFlow()

    private val _savingProgressMessage = MutableStateFlow("")
    val savingProgressMessage: StateFlow<String> = _savingProgressMessage.asStateFlow()

    /**
     * This flow has no buffer and no replay. emit suspends until every current collector takes the
     * message, and a message emitted with no collector is discarded.
     */
    private val _userMessage = MutableSharedFlow<String>()
    val userMessage: SharedFlow<String> = _userMessage.asSharedFlow()

    // Estado del formulario de nuevo remito
    private val _formState = MutableStateFlow(RemitoFormState())
    val formState: StateFlow<RemitoFormState> = _formState.asStateFlow()

    // Remito seleccionado para ver en detalle
    private val _selectedRemito = MutableStateFlow<RemitoEntity?>(null)
    val selectedRemito: StateFlow<RemitoEntity?> = _selectedRemito.asStateFlow()

    private val _showSettingsDialog = MutableStateFlow(false)
    val showSettingsDialog: StateFlow<Boolean> = _showSettingsDialog.asStateFlow()

    private val _showGuideDialog = MutableStateFlow(false)
    val showGuideDialog: StateFlow<Boolean> = _showGuideDialog.asStateFlow()

    // =========================================================
    // Ronda de control ("Lone Worker") — ver RondaEntity
    // =========================================================
    private var rondaLiveContext: RondaLiveContext? = null
    private var rondaLiveTrackingJob: Job? = null

    // Cantidad de puntos marcados durante la ronda en curso.
    private val _puntosVerificadosEnVivo = MutableStateFlow(0)

    // =========================================================
    // Check-ins al guardia durante una ronda
    // =========================================================
    // Lista de puntos marcados en la ronda en curso, en orden.
    private val _checkpointsEnCurso = MutableStateFlow<List<CheckpointStatus>>(emptyList())
    val checkpointsEnCurso: StateFlow<List<CheckpointStatus>> = _checkpointsEnCurso.asStateFlow()

    // Job que pide check-in periódico al guardia durante una ronda activa
    private var loneWorkerCheckInJob: Job? = null

    // true mientras hay una solicitud de check-in pendiente esperando respuesta
    private val _checkInPendiente = MutableStateFlow(false)
    val checkInPendiente: StateFlow<Boolean> = _checkInPendiente.asStateFlow()

    /**
     * With extraBufferCapacity = 1, a tryEmit succeeds even when a collector is busy, as long as
     * the single slot is free. There is no replay, so an alert emitted while nobody is collecting
     * is lost.
     */
    private val _alertaSeguridadEvento = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val alertaSeguridadEvento: SharedFlow<String> = _alertaSeguridadEvento.asSharedFlow()

    // Detector de caídas
    private var fallDetectionManager: FallDetectionManager? = null

    // Pide a la UI que solicite el permiso de ubicación.
    private val _pedirPermisoUbicacion = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val pedirPermisoUbicacion: SharedFlow<Unit> = _pedirPermisoUbicacion.asSharedFlow()

    // Diálogo de instalación
    private val _showInstallationDialog = MutableStateFlow(false)
    val showInstallationDialog: StateFlow<Boolean> = _showInstallationDialog.asStateFlow()

    // Configuración de la nube
    private val _cloudUrl = MutableStateFlow("")
    val cloudUrl: StateFlow<String> = _cloudUrl.asStateFlow()

    private val _isTestingConnection = MutableStateFlow(false)
    val isTestingConnection: StateFlow<Boolean> = _isTestingConnection.asStateFlow()

    private val _testResult = MutableStateFlow<String?>(null)
    val testResult: StateFlow<String?> = _testResult.asStateFlow()

    /**
     * Lazily starts the database query on the first collector and keeps it running until
     * viewModelScope is cancelled. Until the first row set arrives, collectors see an empty list,
     * which looks the same as having no remitos.
     */
    private val rawRemitos: StateFlow<List<RemitoEntity>> =
        repository.allRemitos.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Reads 0 until the repository's first emission, so a zero here does not prove there is
     * nothing pending.
     */
    val pendingCount: StateFlow<Int> =
        repository.pendingCount.stateIn(viewModelScope, SharingStarted.Lazily, 0)

    val totalCount: StateFlow<Int> =
        repository.totalCount.stateIn(viewModelScope, SharingStarted.Lazily, 0)

    val allPersonalMovements: StateFlow<List<PersonalMovementEntity>> =
        personalDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val allNovedades: StateFlow<List<NovedadEntity>> =
        novedadDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val allInventoryItems: StateFlow<List<InventoryItemEntity>> =
        inventoryDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val allVisitantes: StateFlow<List<VisitanteEntity>> =
        visitanteDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val activeVisitantes: StateFlow<List<VisitanteEntity>> =
        visitanteDao.getActive().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val allRondas: StateFlow<List<RondaEntity>> =
        rondaDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * A null here means either that no ronda is active or that the query has not emitted yet.
     */
    val activeRonda: StateFlow<RondaEntity?> =
        rondaDao.getActive().stateIn(viewModelScope, SharingStarted.Lazily, null)

    val allPuntosControl: StateFlow<List<PuntoControlEntity>> =
        puntoControlDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val activeGuardias: StateFlow<List<GuardiaTurnoEntity>> =
        guardiaTurnoDao.getActive().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val allGuardias: StateFlow<List<GuardiaTurnoEntity>> =
        guardiaTurnoDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val rosterTurnos: StateFlow<List<RosterTurnoEntity>> =
        rosterTurnoDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // FILTRADO REACTIVO (búsqueda + filtro)
    val filteredRemitos: StateFlow<List<RemitoEntity>> =
        combine(
            rawRemitos,
            _searchQuery,
            _activeFilter
        ) { remitosList, query, filter ->
            remitosList.filter { remito ->
                remito.matchesFilter(filter) && remito.matchesSearch(query)
            }
        }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

}

// =========================================================
// FILTROS Y PROCESAMIENTO EN MEMORIA (CLIENT-SIDE)
// =========================================================
private fun RemitoEntity.matchesFilter(filter: RemitoFilter) = when (filter) {
    // Filters match on substrings of statusText, case-sensitive and with accents as written. A
    // status that contains two of these words passes both filters.
    RemitoFilter.ALL -> true
    RemitoFilter.RECEIVED -> statusText.contains("Recibido")
    RemitoFilter.DELIVERED -> statusText.contains("Entregado")
    RemitoFilter.STORED_WAREHOUSE -> statusText.contains("Depósito")
    RemitoFilter.STORED_DOCKEN -> statusText.contains("Almacén Norte")
    // Only this filter uses the sync column instead of the status text, so it is independent of
    // how statusText is worded.
    RemitoFilter.PENDING_SYNC -> syncStatus == RemitoEntity.STATUS_PENDING
}

/**
 * A blank query, including one of only spaces, matches every remito. Otherwise the query is
 * trimmed and lowercased, and the remito matches if any listed field contains it. For example, "
 * AB12 " becomes "ab12" and matches a patente "xAb123".
 */
private fun RemitoEntity.matchesSearch(query: String): Boolean {
    if (query.isBlank()) {
        return true
    }
    // Kotlin's lowercase() is locale-independent, so results do not change with the device
    // language. Accents are not folded, so "deposito" does not match "Depósito". Only the query is
    // trimmed; field values are compared with their own spacing.
    val cleanQuery = query.trim().lowercase()
    return proveedor.lowercase().contains(cleanQuery) ||
            patente.lowercase().contains(cleanQuery) ||
            chofer.lowercase().contains(cleanQuery) ||
            buque.lowercase().contains(cleanQuery) ||
            numeroRemito.lowercase().contains(cleanQuery) ||
            remitenteNombre.lowercase().contains(cleanQuery) ||
            remitenteDni.lowercase().contains(cleanQuery)
}
