package com.example.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AdminAuthManager
import com.example.data.AppDatabase
import com.example.data.CloudSyncManager
import com.example.data.GuardiaTurnoDao
import com.example.data.InventoryItemDao
import com.example.data.InventoryItemEntity
import com.example.data.NovedadDao
import com.example.data.PersonalMovementDao
import com.example.data.PuntoControlDao
import com.example.data.RemitoEntity
import com.example.data.RemitoRepository
import com.example.data.RondaDao
import com.example.data.RosterTurnoDao
import com.example.data.SyncWorkScheduler
import com.example.data.UserSessionManager
import com.example.data.VisitanteDao
import com.example.ui.components.CheckpointStatus
import com.example.ui.components.QrParsedRemito
import com.example.util.CompanyLocationManager
import com.example.util.ContactosManager
import com.example.util.GeofenceStatus
import com.example.util.NetworkMonitor
import com.example.util.RondaGpsService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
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

// Form state for creating or editing a remito
data class RemitoFormState(
    val id: String? = null, // non-null if editing, else null
    val numeroGuia: String = "",
    val transportista: String = "",
    val transportistaNombre: String = "",
    val transportistaPatente: String = "",
    val direccion: String = "",
    val observaciones: String = "",
    val fechaGuia: String? = null,
    val localOrigen: String = "",
    val localDestino: String = "",
    val localOrigenLatitud: Double = 0.0,
    val localOrigenLongitud: Double = 0.0,
    val localDestinoLatitud: Double = 0.0,
    val localDestinoLongitud: Double = 0.0,
    val numeroBitacora: String = "",
    val patenteMovil: String = "",
    val conteoBultosBodega: String = "",
    val conteoBultosCamion: String = "",
    val costosExtraReparto: String = "",
    val imageUris: List<String> = emptyList(),
    val isSaving: Boolean = false
)

/**
 * The central ViewModel of the app. Connects the Room database and orchestrates cloud background sync.
 */
class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    // Notifiers
    private val _showBarcodeScanner = MutableStateFlow(false)
    val showBarcodeScanner: StateFlow<Boolean> = _showBarcodeScanner.asStateFlow()

    private val _scannerTargetContext = MutableStateFlow(ScannerTargetContext.GLOBAL_LOOKUP)
    val scannerTargetContext: StateFlow<ScannerTargetContext> = _scannerTargetContext.asStateFlow()

    private val _activeScannedItem = MutableStateFlow<InventoryItemEntity?>(null)
    val activeScannedItem: StateFlow<InventoryItemEntity?> = _activeScannedItem.asStateFlow()

    private val _activeTab = MutableStateFlow(AppTab.RESUMEN)
    val activeTab: StateFlow<AppTab> = _activeTab.asStateFlow()

    private val _showUserSelectionDialog = MutableStateFlow(false)
    val showUserSelectionDialog: StateFlow<Boolean> = _showUserSelectionDialog.asStateFlow()

    private val _showPersonalFormDialog = MutableStateFlow(false)
    val showPersonalFormDialog: StateFlow<Boolean> = _showPersonalFormDialog.asStateFlow()

    private val _personalFormTipo = MutableStateFlow("ENTRADA")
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

    /**
     * Null means the zoom view is closed. Otherwise it holds the photo list and the index to start
     * at.
     */
    private val _photoZoomState = MutableStateFlow<Pair<List<String>, Int>?>(null)
    val photoZoomState: StateFlow<Pair<List<String>, Int>?> = _photoZoomState.asStateFlow()

    /** Switches the active tab */
    fun setTab(tab: AppTab) {
        _activeTab.value = tab
    }

    fun openUserSelectionDialog() { _showUserSelectionDialog.value = true }
    fun closeUserSelectionDialog() { _showUserSelectionDialog.value = false }

    fun openPersonalFormDialog(tipo: String, isControlExterno: Boolean) {
        // Type and control flag are set before the dialog flag, so the dialog never appears with
        // the previous call's values.
        _personalFormTipo.value = tipo
        _personalFormIsControlExterno.value = isControlExterno
        _showPersonalFormDialog.value = true
    }

    fun closePersonalFormDialog() { _showPersonalFormDialog.value = false }

    fun openNovedadFormDialog() { _showNovedadFormDialog.value = true }
    fun closeNovedadFormDialog() { _showNovedadFormDialog.value = false }

    fun openVisitanteFormDialog() { _showVisitanteFormDialog.value = true }
    fun closeVisitanteFormDialog() { _showVisitanteFormDialog.value = false }

    fun openGuardiaClockInDialog() { _showGuardiaClockInDialog.value = true }
    fun closeGuardiaClockInDialog() { _showGuardiaClockInDialog.value = false }

    fun closeQrRemito() { _activeQrRemito.value = null }

    fun openPhotoZoom(photos: List<String>, index: Int) {
        // The index is stored as given and is not checked against the list size.
        _photoZoomState.value = Pair(photos, index)
    }

    fun closePhotoZoom() { _photoZoomState.value = null }

    fun openInventoryForm(item: InventoryItemEntity?) {
        // A null item opens an empty form. closeInventoryForm leaves this value set, but every
        // open overwrites it before the dialog shows.
        _editingInventoryItem.value = item
        _showInventoryFormDialog.value = true
    }
    fun closeInventoryForm() { _showInventoryFormDialog.value = false }
    fun openCameraForNewRemito() { _showCameraForNewRemito.value = true }
    fun closeCameraForNewRemito() { _showCameraForNewRemito.value = false }
    fun closeAdminLogin() { _showAdminLoginDialog.value = false }

    fun openSettings() {
        // Reloads the stored URL before showing the dialog, so the field starts from the
        // repository's value rather than whatever was last typed.
        _cloudUrl.value = repository.getCloudUrl()
        _showSettingsDialog.value = true
    }

    fun closeSettings() {
        _showSettingsDialog.value = false
        // Clears the last connection test result so reopening settings doesn't show a stale
        // outcome.
        _testResult.value = null
    }

    fun openGuideDialog() { _showGuideDialog.value = true }
    fun closeGuideDialog() { _showGuideDialog.value = false }

    private val _showInventoryFormDialog = MutableStateFlow(false)
    val showInventoryFormDialog: StateFlow<Boolean> = _showInventoryFormDialog.asStateFlow()

    private val _editingInventoryItem = MutableStateFlow<InventoryItemEntity?>(null)
    val editingInventoryItem: StateFlow<InventoryItemEntity?> = _editingInventoryItem.asStateFlow()

    private val _showCameraForNewRemito = MutableStateFlow(false)
    val showCameraForNewRemito: StateFlow<Boolean> = _showCameraForNewRemito.asStateFlow()

    private val _showAdminLoginDialog = MutableStateFlow(false)
    val showAdminLoginDialog: StateFlow<Boolean> = _showAdminLoginDialog.asStateFlow()

    private val _showAdminPanelDialog = MutableStateFlow(false)
    val showAdminPanelDialog: StateFlow<Boolean> = _showAdminPanelDialog.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _activeFilter = MutableStateFlow(RemitoFilter.ALL)
    val activeFilter: StateFlow<RemitoFilter> = _activeFilter.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    private val _isSavingRemito = MutableStateFlow(false)
    val isSavingRemito: StateFlow<Boolean> = _isSavingRemito.asStateFlow()

    private val _savingProgressMessage = MutableStateFlow<String?>(null)
    val savingProgressMessage: StateFlow<String?> = _savingProgressMessage.asStateFlow()

    // One-time messages for the user
    private val _userMessage = MutableSharedFlow<String>()
    /**
     * No replay and no buffer: emit suspends until current collectors take the message, and a
     * message sent while nobody collects is lost.
     */
    val userMessage: SharedFlow<String> = _userMessage.asSharedFlow()

    // Active form state
    private val _formState = MutableStateFlow<RemitoFormState?>(null)
    val formState: StateFlow<RemitoFormState?> = _formState.asStateFlow()

    // Selected remito
    private val _selectedRemito = MutableStateFlow<RemitoEntity?>(null)
    val selectedRemito: StateFlow<RemitoEntity?> = _selectedRemito.asStateFlow()

    // Show Settings Dialog
    private val _showSettingsDialog = MutableStateFlow(false)
    val showSettingsDialog: StateFlow<Boolean> = _showSettingsDialog.asStateFlow()

    // Show Guide Dialog
    private val _showGuideDialog = MutableStateFlow(false)
    val showGuideDialog: StateFlow<Boolean> = _showGuideDialog.asStateFlow()

    private val _puntosVerificadosEnVivo = MutableStateFlow(0)

    private val _checkpointsEnCurso = MutableStateFlow<List<CheckpointStatus>>(emptyList())
    val checkpointsEnCurso: StateFlow<List<CheckpointStatus>> = _checkpointsEnCurso.asStateFlow()

    private val _checkInPendiente = MutableStateFlow(false)
    val checkInPendiente: StateFlow<Boolean> = _checkInPendiente.asStateFlow()

    /**
     * Same delivery rule as userMessage: an alert emitted with no collector is not kept for later.
     */
    private val _alertaSeguridadEvento = MutableSharedFlow<String>()
    val alertaSeguridadEvento: SharedFlow<String> = _alertaSeguridadEvento.asSharedFlow()

    /**
     * Emits Unit only as a signal; a request sent with no collector is dropped.
     */
    private val _pedirPermisoUbicacion = MutableSharedFlow<Unit>()
    val pedirPermisoUbicacion: SharedFlow<Unit> = _pedirPermisoUbicacion.asSharedFlow()

    private val _showInstallationDialog = MutableStateFlow(false)
    val showInstallationDialog: StateFlow<Boolean> = _showInstallationDialog.asStateFlow()

    private val _cloudUrl = MutableStateFlow("")
    val cloudUrl: StateFlow<String> = _cloudUrl.asStateFlow()

    private val _isTestingConnection = MutableStateFlow(false)
    val isTestingConnection: StateFlow<Boolean> = _isTestingConnection.asStateFlow()

    private val _testResult = MutableStateFlow<String?>(null)
    val testResult: StateFlow<String?> = _testResult.asStateFlow()

    // Network monitor for offline status tracking
    private val networkMonitor = NetworkMonitor(application)
    /**
     * Seeded with the current network state so the first read isn't a default value before the
     * monitor emits. WhileSubscribed(5000) keeps the upstream alive for 5 s after the last
     * collector leaves, so a brief gap in collectors doesn't restart it.
     */
    val isOnline: StateFlow<Boolean> = networkMonitor.isOnline
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), networkMonitor.checkCurrentNetworkState())

    // Admin Settings and Local Identity Flows
    private val adminAuthManager = AdminAuthManager(application)
    val isAdminUnlocked: StateFlow<Boolean> = adminAuthManager.isAdminUnlocked
    val isMaintenanceLocked: StateFlow<Boolean> = adminAuthManager.isMaintenanceLocked

    private val userSessionManager = UserSessionManager(application)
    val currentUser: StateFlow<String?> = userSessionManager.currentUser
    val emailPrincipal: StateFlow<String?> = userSessionManager.emailPrincipal
    val themeMode: StateFlow<String?> = userSessionManager.themeMode

    // Geofence location services tracking
    val companyLocationManager = CompanyLocationManager(application)
    val geofenceStatus: StateFlow<GeofenceStatus> = companyLocationManager.status

    private val contactosManager = ContactosManager(application)

    // Repositories & DAOs
    private val cloudSyncManager: CloudSyncManager
    private val repository: RemitoRepository
    private val personalDao: PersonalMovementDao
    private val novedadDao: NovedadDao
    private val inventoryDao: InventoryItemDao
    private val visitanteDao: VisitanteDao
    private val rondaDao: RondaDao
    private val guardiaTurnoDao: GuardiaTurnoDao
    private val puntoControlDao: PuntoControlDao
    private val rosterTurnoDao: RosterTurnoDao

    /**
     * One database instance supplies every DAO, and all DAOs are assigned before anything below
     * reads them.
     */
    init {
        val database = AppDatabase.getDatabase(application)
        personalDao = database.personalMovementDao()
        novedadDao = database.novedadDao()
        inventoryDao = database.inventoryItemDao()
        visitanteDao = database.visitanteDao()
        rondaDao = database.rondaDao()
        guardiaTurnoDao = database.guardiaTurnoDao()
        puntoControlDao = database.puntoControlDao()
        rosterTurnoDao = database.rosterTurnoDao()

        viewModelScope.launch(Dispatchers.IO) {
        }

        cloudSyncManager = CloudSyncManager(application)
        // The repository takes cloudSyncManager, so that manager has to be built first.
        repository = RemitoRepository(database.remitoDao(), cloudSyncManager, application)
        // _cloudUrl is declared above this block, so it already exists here. openSettings reads
        // the URL again each time the dialog opens.
        _cloudUrl.value = repository.getCloudUrl()

        // Schedule periodic sync and register connectivity-triggered sync
        SyncWorkScheduler.schedulePeriodicSync(application)
        // Runs on every ViewModel creation, alongside the periodic schedule set up on the line
        // above.
        SyncWorkScheduler.registerConnectivityAutoSync(application)

        // Observes network changes and runs the auto sync logic + reverse geocoding
        viewModelScope.launch {
            // Collects the monitor's own flow, not the stateIn-wrapped isOnline, so this keeps
            // running for the ViewModel's whole life even when no screen subscribes. Every true
            // emission queues a one-time sync and the pending reverse-geocoding passes.
            networkMonitor.isOnline.collect { online ->
                if (online) {
                    // Sync pending records right away
                    SyncWorkScheduler.triggerOneTimeSync(application)

                    // Reverse geocoding for locations that were recorded while offline
                    com.example.util.EventoRondaLocationService.procesarGeocodificacionEventosPendientes(application)
                    com.example.util.LocationHistoryService.procesarGeocodificacionPendientes(application)
                }
            }
        }

        // Background GPS tracking (every 5 minutes)
        viewModelScope.launch(Dispatchers.IO) {
            // Inicializar al abrir la aplicación
            try {
                // Runs once at startup so a position is logged without waiting for the first
                // 5-minute delay. A failure is only logged and the loop still starts.
                companyLocationManager.checkLocation()
                val status = companyLocationManager.status.value
                // The status is read after checkLocation returns, so the log shows the result of
                // this check.
                Log.d("GPS_TRACKING", "GPS automático en segundo plano inicializado: lat=${status.currentLat}, lng=${status.currentLng}")
            } catch (e: Exception) {
                Log.e("GPS_TRACKING", "Error inicial GPS: ${e.message}")
            }

            // Loop de rastreo cada 5 minutos
            while (true) {
                // The first fix is taken before the loop, so the first repeat comes 300_000 ms (5
                // minutes) after start. The delay is outside the try, so cancelling viewModelScope
                // ends the loop instead of being caught and logged.
                delay(300_000L) // 5 minutos
                try {
                    companyLocationManager.checkLocation()
                    val status = companyLocationManager.status.value
                    val timestamp = Date()
                    Log.d("GPS_TRACKING", "GPS automático en segundo plano: lat=${status.currentLat}, lng=${status.currentLng}, timestamp=$timestamp")
                } catch (e: Exception) {
                    Log.e("GPS_TRACKING", "Error en rastreo GPS automático: ${e.message}")
                }
            }
        }

        // Re-lanzar el servicio GPS si una ronda de hoy estaba activa antes de cerrar la app.
        viewModelScope.launch(Dispatchers.IO) {
            // With no active ronda nothing is restarted.
            val rondaActiva = rondaDao.getActiveRonda() ?: return@launch
            // Solo re-lanzamos si la ronda activa corresponde al día de hoy
            val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            // Compares the stored fecha as text against today's date formatted "yyyy-MM-dd". A
            // ronda whose date doesn't match this exact string is left as is and its GPS service
            // is not restarted.
            if (rondaActiva.fecha != hoy) return@launch
            // Skips the restart when the service already reports itself active, so reopening the
            // app doesn't start a second one for the same ronda.
            if (!RondaGpsService.activo) {
                RondaGpsService.iniciar(
                    getApplication<Application>(), rondaActiva.id, rondaActiva.guardia,
                    rondaActiva.objetivo, rondaActiva.horaInicio, rondaActiva.totalPuntos,
                    0.0, 0.0
                )
            }
        }
    }

    // UI Reactivity
    val rawRemitos = repository.allRemitos.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    /**
     * These initializers run after the init block because Kotlin runs property initializers and
     * init blocks in source order. The repository and every DAO are only assigned inside init, so
     * this declaration and the ones below must stay under it or they won't compile.
     */
    val pendingCount = repository.pendingCount.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), 0
    )

    val totalCount = repository.totalCount.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), 0
    )

    val allPersonalMovements = personalDao.getAllMovements().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val allNovedades = novedadDao.getAllNovedades().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val allInventoryItems = inventoryDao.getAllItems().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val allVisitantes = visitanteDao.getAllVisitantes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val activeVisitantes = visitanteDao.getActiveVisitantes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allRondas = rondaDao.getAllRondas().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val activeRonda = rondaDao.getActiveRondaFlow().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    val allPuntosControl = puntoControlDao.getAllPuntos().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val activeGuardias = guardiaTurnoDao.getActiveGuardias().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val allGuardias = guardiaTurnoDao.getAllGuardiasTurno().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val rosterTurnos = rosterTurnoDao.getAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Recomputed whenever the remito list, the query or the filter changes. The status filter runs
     * first, then the text search on what is left.
     */
    val filteredRemitos = combine(rawRemitos, _searchQuery, _activeFilter) { registros, query, filter ->
        var filtrados = registros

        // Apply status filter
        filtrados = when (filter) {
            // PENDIENTE keeps remitos not yet synced. COMPLETADO keeps synced ones, and any other
            // filter keeps all.
            RemitoFilter.PENDIENTE -> filtrados.filter { !it.synced }
            RemitoFilter.COMPLETADO -> filtrados.filter { it.synced }
            else -> filtrados
        }

        // Apply search term
        if (query.isNotBlank()) {
            // A blank query skips the search entirely, so term is never empty here. For example, "
            // AB " becomes "ab" and matches a numeroGuia of "XAB1".
            val term = query.lowercase().trim()
            // A remito matches if any of these six text fields contains the term. Both sides are
            // lowercased, so case is ignored.
            filtrados = filtrados.filter {
                it.numeroGuia.lowercase().contains(term) ||
                        it.transportista.lowercase().contains(term) ||
                        it.transportistaNombre.lowercase().contains(term) ||
                        it.localOrigen.lowercase().contains(term) ||
                        it.localDestino.lowercase().contains(term) ||
                        it.observaciones.lowercase().contains(term)
            }
        }

        filtrados
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}
