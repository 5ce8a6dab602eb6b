/*
 * Holds the app's screen state and carries user actions into the Room DAOs, the remito repository
 * and the cloud sync manager. Dialog and form state lives in private MutableStateFlows exposed
 * read-only. Database tables reach the UI as StateFlows built with stateIn over DAO flows, and
 * one-shot notices go through the _userMessage shared flow. Most write actions launch in
 * viewModelScope, store the row locally, then either sync it at once or hand it to
 * SyncWorkScheduler. Kotlin runs property initializers and init blocks in source order, so the
 * init block must assign the DAOs and the repository before the flows declared after it read them.
 */
package com.example.ui

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AdminAuthManager
import com.example.data.AppDatabase
import com.example.data.CloudSyncManager
import com.example.data.GuardiaTurnoDao
import com.example.data.GuardiaTurnoEntity
import com.example.data.InventoryItemDao
import com.example.data.InventoryItemEntity
import com.example.data.MAX_FOTOS_REMITO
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
import com.example.data.SyncWorkScheduler
import com.example.data.ThemeMode
import com.example.data.UserProfile
import com.example.data.UserSessionManager
import com.example.data.VideoNovedadWorker
import com.example.data.VisitanteDao
import com.example.data.VisitanteEntity
import com.example.ui.components.CheckpointStatus
import com.example.ui.components.QrParsedRemito
import com.example.util.CompanyLocationManager
import com.example.util.Contacto
import com.example.util.ContactosManager
import com.example.util.FallDetectionManager
import com.example.util.GeofenceStatus
import com.example.util.NetworkMonitor
import com.example.util.RemitoPdfHelper
import com.example.util.RemitoValidator
import com.example.util.RondaGpsService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The central ViewModel of the app. Connects the Room database and orchestrates cloud background sync.
 * Every save stores locally first, then syncs at once or defers to background sync.
 */
class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        // Frecuencia con la que se vuelve a pedir el check-in y ventana para contestarlo.
        private const val CHECK_IN_INTERVALO_MS = 15 * 60 * 1000L
        /**
         * Worked numbers: 15 * 60 * 1000 is 900,000 ms and 2 * 60 * 1000 is 120,000 ms. Because
         * the check-in loop waits the interval and then the window before starting its next wait,
         * prompts reach the guard every 17 minutes, not every 15.
         */
        private const val CHECK_IN_VENTANA_RESPUESTA_MS = 2 * 60 * 1000L
    }

    /**
     * What the live progress of the ronda in course is sent with: set when a ronda starts
     * (iniciarRonda), cleared when it ends (finalizarRonda).
     */
    data class RondaLiveContext(
        val rondaId: Long,
        val guardiaNombre: String,
        val sector: String,
        val horaInicio: String,
        val checkpointsTotales: Int,
        val latInicio: Double,
        val lngInicio: Double
    )

    // Network monitor for offline status tracking
    private val networkMonitor = NetworkMonitor(application)

    /**
     * The save methods read isOnline.value once to choose between an immediate cloud call and a
     * scheduled background sync. The init block also collects this same flow to trigger sync on
     * reconnection.
     */
    val isOnline: StateFlow<Boolean> = networkMonitor.isOnline

    // Admin Settings and Local Identity Flows
    val adminAuthManager = AdminAuthManager(application)

    /**
     * Both flows come from adminAuthManager. The request* interceptors, openAdminPanel and
     * openSupervisorPanel check isAdminUnlocked. The remito form openers let an unlocked admin
     * through even while isMaintenanceLocked is true.
     */
    val isAdminUnlocked: StateFlow<Boolean> = adminAuthManager.isAdminUnlocked
    // ESTADO GLOBAL DE MANTENIMIENTO (Puerta del panel administrador)
    val isMaintenanceLocked: StateFlow<Boolean> = adminAuthManager.isMaintenanceLocked

    // Acción pendiente de ejecutar tras validación de PIN
    private var pendingAdminAction: (() -> Unit)? = null

    // Gestor de Sesión del Usuario / Perfil dinámico
    private val userSessionManager = UserSessionManager(application)
    /**
     * The current user's nombre is stamped on repository writes, on guard safety alerts and on
     * generated PDFs, always read at the moment each action runs.
     */
    val currentUser: StateFlow<UserProfile> = userSessionManager.currentUser

    /**
     * Changed only through updateEmailPrincipal, which reports whether the session manager
     * accepted the new address.
     */
    val emailPrincipal: StateFlow<String> = userSessionManager.emailPrincipal

    // Tema elegido por el usuario.
    val themeMode: StateFlow<ThemeMode> = userSessionManager.themeMode

    // Geofence location services tracking
    /**
     * Compara la posición del dispositivo con la ubicación de la empresa.
     */
    internal val companyLocationManager = CompanyLocationManager(application)
    /**
     * currentLat and currentLng can be null. The GPS loop logs them as they are, and
     * actualizarPuntosVerificadosEnVivo falls back to the ronda's starting coordinates when they
     * are null.
     */
    val geofenceStatus: StateFlow<GeofenceStatus> = companyLocationManager.status

    /**
     * The cast requires the ViewModel to be created with a BodegaRemitoApp application. Any other
     * Application subclass makes construction fail with a ClassCastException.
     */
    private val contactosManager: ContactosManager = (application as BodegaRemitoApp).contactosManager

    /**
     * The same instance is handed to RemitoRepository in the init block, so the repository and the
     * direct sync calls in this class share one manager.
     */
    val cloudSyncManager: CloudSyncManager = (application as BodegaRemitoApp).cloudSyncManager

    // Repositories & DAOs
    internal val repository: RemitoRepository
    /**
     * These DAO vals have no initializer. Each is assigned exactly once in the init block, and the
     * stateIn properties declared after init depend on that having happened.
     */
    private val personalDao: PersonalMovementDao
    internal val novedadDao: NovedadDao
    private val inventoryDao: InventoryItemDao
    // DAO de visitantes (ingresos/egresos externos)
    private val visitanteDao: VisitanteDao
    internal val rondaDao: RondaDao
    private val guardiaTurnoDao: GuardiaTurnoDao
    private val puntoControlDao: PuntoControlDao
    internal val rosterTurnoDao: RosterTurnoDao

    // ═════════════════════════════════════════════════════════════
    //  ESTADOS DE UI PARA DIÁLOGOS DE OPERACIONES
    // ═════════════════════════════════════════════════════════════
    private val _showBarcodeScanner = MutableStateFlow(false)
    val showBarcodeScanner: StateFlow<Boolean> = _showBarcodeScanner.asStateFlow()

    // Specifies where the scanned barcode should be routed
    private val _scannerTargetContext = MutableStateFlow(ScannerTargetContext.REMITO_FORM)
    /**
     * Starts as REMITO_FORM, but openBarcodeScanner defaults to GLOBAL_LOOKUP.
     * onInventoryItemSelectedFromScanner reads this value as its default target, so the context
     * set when the scanner opens decides where a scanned item goes.
     */
    val scannerTargetContext: StateFlow<ScannerTargetContext> = _scannerTargetContext.asStateFlow()

    private val _activeScannedItem = MutableStateFlow<InventoryItemEntity?>(null)
    /**
     * Set by onInventoryItemSelectedFromScanner. No method in this class resets it to null, so it
     * keeps the last scanned item.
     */
    val activeScannedItem: StateFlow<InventoryItemEntity?> = _activeScannedItem.asStateFlow()

    private val _activeTab = MutableStateFlow(AppTab.RESUMEN)
    /**
     * setTab and setAppTab both write this flow with identical effect.
     */
    val activeTab: StateFlow<AppTab> = _activeTab.asStateFlow()

    private val _showUserSelectionDialog = MutableStateFlow(false)
    val showUserSelectionDialog: StateFlow<Boolean> = _showUserSelectionDialog.asStateFlow()

    // Estados para los formularios de registro de Personal
    private val _showPersonalFormDialog = MutableStateFlow(false)
    val showPersonalFormDialog: StateFlow<Boolean> = _showPersonalFormDialog.asStateFlow()

    private val _personalFormTipo = MutableStateFlow("ENTRADA")
    /**
     * Defaults to "ENTRADA". Both openPersonalFormDialog and openPersonalForm overwrite it
     * together with the control-externo flag before showing the dialog.
     */
    val personalFormTipo: StateFlow<String> = _personalFormTipo.asStateFlow()

    private val _personalFormIsControlExterno = MutableStateFlow(false)
    val personalFormIsControlExterno: StateFlow<Boolean> = _personalFormIsControlExterno.asStateFlow()

    private val _showNovedadFormDialog = MutableStateFlow(false)
    val showNovedadFormDialog: StateFlow<Boolean> = _showNovedadFormDialog.asStateFlow()
    private val _showVisitanteFormDialog = MutableStateFlow(false)
    val showVisitanteFormDialog: StateFlow<Boolean> = _showVisitanteFormDialog.asStateFlow()
    // Estado para abrir diálogo de toma de servicio/clock-in biométrico
    private val _showGuardiaClockInDialog = MutableStateFlow(false)
    val showGuardiaClockInDialog: StateFlow<Boolean> = _showGuardiaClockInDialog.asStateFlow()

    private val _activeQrRemito = MutableStateFlow<QrParsedRemito?>(null)
    /**
     * Cleared by closeQrRemito, by closeQrRemitoDetails, and by saveRemitoFromQr once the remito
     * has been stored.
     */
    val activeQrRemito: StateFlow<QrParsedRemito?> = _activeQrRemito.asStateFlow()

    private val _photoZoomState = MutableStateFlow<Pair<List<String>, Int>?>(null)
    /**
     * Null means the zoom viewer is closed. Otherwise it holds the image list and the start index,
     * which openPhotoZoom clamps into range.
     */
    val photoZoomState: StateFlow<Pair<List<String>, Int>?> = _photoZoomState.asStateFlow()

    private val _showInventoryFormDialog = MutableStateFlow(false)
    val showInventoryFormDialog: StateFlow<Boolean> = _showInventoryFormDialog.asStateFlow()

    private val _editingInventoryItem = MutableStateFlow<InventoryItemEntity?>(null)
    /**
     * Null means the inventory dialog creates a new item, and a value means it edits that item.
     * openNewInventoryItemForm and closeInventoryItemForm reset it to null.
     */
    val editingInventoryItem: StateFlow<InventoryItemEntity?> = _editingInventoryItem.asStateFlow()

    private val _showCameraForNewRemito = MutableStateFlow(false)
    /**
     * Within this class it is only set to false, by closeCameraForNewRemito and by
     * onPhotoCapturedForNewRemito.
     */
    val showCameraForNewRemito: StateFlow<Boolean> = _showCameraForNewRemito.asStateFlow()

    // ═════════════════════════════════════════════════════════════
    //  ESTADOS AVANZADOS: PANEL ADMIN Y DETENIDO POR MANTENIMIENTO 🛡️
    // ═════════════════════════════════════════════════════════════
    private val _showAdminLoginDialog = MutableStateFlow(false)
    val showAdminLoginDialog: StateFlow<Boolean> = _showAdminLoginDialog.asStateFlow()

    // Panel (diálogo) de ajustes y configuraciones del administrador desbloqueado.
    private val _showAdminPanelDialog = MutableStateFlow(false)
    val showAdminPanelDialog: StateFlow<Boolean> = _showAdminPanelDialog.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    /**
     * Feeds filteredRemitos together with activeFilter, so each keystroke recomputes the filtered
     * list through filterRemitos.
     */
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _activeFilter = MutableStateFlow(RemitoFilter.ALL)
    val activeFilter: StateFlow<RemitoFilter> = _activeFilter.asStateFlow()

    // Sync in progress flag
    private val _isSyncing = MutableStateFlow(false)
    /**
     * Raised and lowered around syncAllPending's Sheets branch, syncSingle and
     * syncWithFirestoreCentral. The flag covers only the awaited repository call.
     */
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    private val _isSavingRemito = MutableStateFlow(false)
    /**
     * Both flags are set inside saveRemito's coroutine and reset in its finally block, so they
     * clear on success and on error alike.
     */
    val isSavingRemito: StateFlow<Boolean> = _isSavingRemito.asStateFlow()

    private val _savingProgressMessage = MutableStateFlow<String?>(null)
    val savingProgressMessage: StateFlow<String?> = _savingProgressMessage.asStateFlow()

    /**
     * Created with no replay and no buffer. An emit with no collector is dropped, and with
     * collectors it suspends until they take it, so callers launch a coroutine to emit. It is
     * internal so module-level helpers that receive this ViewModel can post messages too.
     */
    internal val _userMessage = MutableSharedFlow<String>()
    val userMessage: SharedFlow<String> = _userMessage.asSharedFlow()

    // Estado del formulario de nuevo remito
    private val _formState = MutableStateFlow<RemitoFormState?>(null)
    /**
     * Null means no remito form is open. updateForm does nothing while it is null, so the scanner
     * and photo helpers only fill a form that already exists.
     */
    val formState: StateFlow<RemitoFormState?> = _formState.asStateFlow()

    // Remito seleccionado para ver en detalle
    private val _selectedRemito = MutableStateFlow<RemitoEntity?>(null)
    /**
     * saveRemito replaces it with the saved entity when the ids match, and deleteRemito clears it
     * when the deleted remito is the one shown.
     */
    val selectedRemito: StateFlow<RemitoEntity?> = _selectedRemito.asStateFlow()

    // Show Settings Dialog
    private val _showSettingsDialog = MutableStateFlow(false)
    val showSettingsDialog: StateFlow<Boolean> = _showSettingsDialog.asStateFlow()

    // Show Guide Dialog
    private val _showGuideDialog = MutableStateFlow(false)
    val showGuideDialog: StateFlow<Boolean> = _showGuideDialog.asStateFlow()

    // =========================================================
    // Ronda de control ("Lone Worker") — ver RondaEntity
    // =========================================================
    // Datos de la ronda en curso usados para el envío en vivo del progreso.
    internal var rondaLiveContext: RondaLiveContext? = null
    internal var rondaLiveTrackingJob: Job? = null

    // --- Progreso en vivo de los checkpoints de la ronda activa ---
    // Cantidad de puntos marcados durante la ronda en curso.
    internal val _puntosVerificadosEnVivo = MutableStateFlow(0)

    // =========================================================
    // Check-ins al guardia durante una ronda
    // =========================================================
    // Lista dinámica de checkpoints del turno en curso.
    internal val _checkpointsEnCurso = MutableStateFlow<List<CheckpointStatus>>(ZONAS_RONDA_DEFAULT.map { it.copy() })
    /**
     * marcarCheckpoint always writes a new list rather than mutating the current one. StateFlow
     * skips values equal to the current one, and a new list that differs in one element is not
     * equal, so it emits.
     */
    val checkpointsEnCurso: StateFlow<List<CheckpointStatus>> = _checkpointsEnCurso.asStateFlow()

    // Job que pide check-in periódico al guardia durante una ronda activa
    private var loneWorkerCheckInJob: Job? = null

    // true mientras hay una solicitud de check-in pendiente esperando respuesta
    private val _checkInPendiente = MutableStateFlow(false)
    /**
     * true from the moment a check-in prompt is raised until confirmarEstoyBien, the window's
     * expiry or detenerMonitoreoSeguridad clears it.
     */
    val checkInPendiente: StateFlow<Boolean> = _checkInPendiente.asStateFlow()

    /**
     * With extraBufferCapacity = 1, a tryEmit succeeds even when a collector is busy, as long as
     * the single slot is free. There is no replay, so an alert emitted while nobody is collecting
     * is lost.
     */
    // Canal de eventos de alerta de seguridad
    private val _alertaSeguridadEvento = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val alertaSeguridadEvento: SharedFlow<String> = _alertaSeguridadEvento.asSharedFlow()

    // Detector de caídas
    private var fallDetectionManager: FallDetectionManager? = null

    // Pide a la UI que solicite el permiso de ubicación.
    internal val _pedirPermisoUbicacion = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * The single buffer slot lets a tryEmit succeed without a waiting collector. There is no
     * replay, so a request emitted while the UI is not collecting is lost.
     */
    val pedirPermisoUbicacion: SharedFlow<Unit> = _pedirPermisoUbicacion.asSharedFlow()

    // Diálogo de instalación
    private val _showInstallationDialog = MutableStateFlow(false)
    val showInstallationDialog: StateFlow<Boolean> = _showInstallationDialog.asStateFlow()

    // Configuración de la nube
    internal val _cloudUrl = MutableStateFlow("")
    /**
     * Mirrors the URL stored by the repository. It is reloaded in the init block, openSettings and
     * openSettingsDialog, and updateCloudUrl writes the flow and the stored value together.
     */
    val cloudUrl: StateFlow<String> = _cloudUrl.asStateFlow()

    private val _isTestingConnection = MutableStateFlow(false)
    val isTestingConnection: StateFlow<Boolean> = _isTestingConnection.asStateFlow()

    // Connection test result
    private val _testResult = MutableStateFlow<String?>(null)
    /**
     * Holds the last connection test's text, prefixed with a check or cross mark. closeSettings
     * and openSettingsDialog reset it to null.
     */
    val testResult: StateFlow<String?> = _testResult.asStateFlow()

    /**
     * This block runs after every property initializer written above it and before every one
     * written below. That ordering is why rawRemitos and the other stateIn flows can safely read
     * repository and the DAOs.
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

        // The repository is built only after the DAOs, and it receives the shared cloudSyncManager
        // so its sync calls and the ones made here use the same manager.
        repository = RemitoRepository(database.remitoDao(), cloudSyncManager, application)
        // Read synchronously during construction, so cloudUrl holds the stored value before any
        // screen collects it.
        _cloudUrl.value = repository.getCloudUrl()

        // Schedule periodic sync and register connectivity-triggered sync
        SyncWorkScheduler.schedulePeriodicSync(application)
        SyncWorkScheduler.registerConnectivityAutoSync(application)

        // Observes network changes and runs the auto sync logic + reverse geocoding
        viewModelScope.launch {
            // Collects the monitor's own flow from viewModelScope, so this keeps
            // running for the ViewModel's whole life even when no screen subscribes. Every true
            // emission queues a one-time sync and the pending reverse-geocoding passes.
            networkMonitor.isOnline.collect { online ->
                if (online) {
                    // Sync pending records right away
                    SyncWorkScheduler.scheduleImmediateSync(application)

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
                // The first check runs before the loop, so a position is logged right at startup
                // instead of only after the first five-minute wait.
                companyLocationManager.checkLocation()
                val status = companyLocationManager.status.value
                Log.d("GPS_TRACKING", "GPS automático en segundo plano inicializado: lat=${status.currentLat}, lng=${status.currentLng}")
            } catch (e: Exception) {
                Log.e("GPS_TRACKING", "Error inicial GPS: ${e.message}")
            }

            // Loop de rastreo cada 5 minutos
            while (true) {
                // delay sits outside the try, so cancelling viewModelScope during the wait throws
                // CancellationException past the catch and ends this otherwise endless loop when
                // the ViewModel is cleared.
                delay(300_000L) // 5 minutos
                // Each iteration catches its own failure, so one failed location check is logged
                // and the next attempt still happens five minutes later.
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
            // With no active ronda in the database the coroutine simply ends, and no GPS service
            // is started.
            val rondaActiva = rondaDao.getActiveRonda() ?: return@launch
            // Solo re-lanzamos si la ronda activa corresponde al día de hoy
            val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            // The comparison is plain string equality with today's "yyyy-MM-dd". A ronda whose
            // fecha is another day, or is stored in a different pattern, is not resumed; for
            // example, a ronda started before midnight and still open after it stays stopped.
            if (rondaActiva.fecha != hoy) return@launch
            // Checking RondaGpsService.activo keeps a restart from launching a second tracking
            // service when one is already running.
            if (!RondaGpsService.activo) {
                // The service is restarted with 0.0, 0.0 as starting coordinates, since the
                // original start position is not read back from the stored ronda here.
                RondaGpsService.iniciar(
                    getApplication<Application>(), rondaActiva.id, rondaActiva.guardia,
                    rondaActiva.objetivo, rondaActiva.horaInicio, rondaActiva.totalPuntos,
                    0.0, 0.0
                )
            }
        }
    }

    // UI Reactivity
    private val rawRemitos: StateFlow<List<RemitoEntity>> =
        repository.allRemitos.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Reads 0 until the repository's first emission, so a zero here does not prove there is
     * nothing pending.
     */
    // Compute statistics
    val pendingCount: StateFlow<Int> =
        repository.pendingCount.stateIn(viewModelScope, SharingStarted.Lazily, 0)

    /**
     * SharingStarted.Lazily starts collecting the repository flow at the first subscriber and
     * keeps it running until viewModelScope is cancelled. isDarkMode and inventoryItems instead
     * use WhileSubscribed(5000), which stops five seconds after the last subscriber leaves.
     */
    val totalCount: StateFlow<Int> =
        repository.totalCount.stateIn(viewModelScope, SharingStarted.Lazily, 0)

    /**
     * Like the other DAO-backed lists here, it reads an empty list until Room delivers its first
     * result, so an empty value right after startup does not mean the table is empty.
     */
    val allPersonalMovements: StateFlow<List<PersonalMovementEntity>> =
        personalDao.getAllMovements().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val allNovedades: StateFlow<List<NovedadEntity>> =
        novedadDao.getAllNovedades().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * allInventoryItems and inventoryItems both wrap inventoryDao.getAllItems(). They differ only
     * in sharing policy, so each keeps its own database subscription.
     */
    val allInventoryItems: StateFlow<List<InventoryItemEntity>> =
        inventoryDao.getAllItems().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // --- Control de Visitantes e Ingresos Externos ---
    // Flujo con el historial completo.
    val allVisitantes: StateFlow<List<VisitanteEntity>> =
        visitanteDao.getAllVisitantes().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Visitantes actualmente en obra.
    val activeVisitantes: StateFlow<List<VisitanteEntity>> =
        visitanteDao.getActiveVisitantes().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * exportExcelFile does not read these cached lists; it re-reads each DAO flow with first(), so
     * an export does not depend on which of these flows has started.
     */
    val allRondas: StateFlow<List<RondaEntity>> =
        rondaDao.getAllRondas().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Ronda actualmente en curso (si existe).
    val activeRonda: StateFlow<RondaEntity?> =
        rondaDao.getActiveRondaFlow().stateIn(viewModelScope, SharingStarted.Lazily, null)

    // Catálogo de puntos de control.
    val allPuntosControl: StateFlow<List<PuntoControlEntity>> =
        puntoControlDao.getAllPuntos().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // --- Control de Guardias: Gestión de turnos y registro in-situ ---
    // Guardias con turno en curso.
    val activeGuardias: StateFlow<List<GuardiaTurnoEntity>> =
        guardiaTurnoDao.getActiveGuardias().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Todos los turnos de guardia cargados.
    val allGuardias: StateFlow<List<GuardiaTurnoEntity>> =
        guardiaTurnoDao.getAllGuardiasTurno().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Planificación de turnos.
    val rosterTurnos: StateFlow<List<RosterTurnoEntity>> =
        rosterTurnoDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // FILTRADO REACTIVO (búsqueda + filtro)
    val filteredRemitos: StateFlow<List<RemitoEntity>> =
        combine(
            rawRemitos,
            _searchQuery,
            _activeFilter
        ) { remitosList, query, filter ->
            filterRemitos(remitosList, query, filter)
        }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * A getter, not a stored property, so every access returns the contacts manager's current flow
     * rather than a copy held by the ViewModel.
     */
    val contactos: StateFlow<List<Contacto>>
        get() = contactosManager.contactos

    /** Switches the active tab */
    fun setTab(tab: AppTab) {
        _activeTab.value = tab
    }

    fun openUserSelectionDialog() { _showUserSelectionDialog.value = true }
    fun closeUserSelectionDialog() { _showUserSelectionDialog.value = false }

    /**
     * Does the same as openPersonalForm without its default arguments. The type and the
     * external-control flag are set before the dialog flag, so the dialog opens with the right
     * mode.
     */
    fun openPersonalFormDialog(tipo: String, isControlExterno: Boolean) {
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

    /**
     * A null item opens the form in create mode and a non-null one opens it in edit mode, through
     * editingInventoryItem.
     */
    fun openInventoryForm(item: InventoryItemEntity?) {
        _editingInventoryItem.value = item
        _showInventoryFormDialog.value = true
    }
    /**
     * Only hides the dialog; editingInventoryItem keeps its value until the next open.
     * closeInventoryItemForm clears both.
     */
    fun closeInventoryForm() { _showInventoryFormDialog.value = false }

    fun openSettings() {
        // Reloads the stored URL before showing settings, so the field starts from what the
        // repository holds.
        _cloudUrl.value = repository.getCloudUrl()
        _showSettingsDialog.value = true
    }

    fun closeSettings() {
        _showSettingsDialog.value = false
        // Clearing the test result on close means the next opening does not show an old connection
        // verdict.
        _testResult.value = null
    }


    // ═════════════════════════════════════════════════════════════
    //  MOTOR DE RONDA DE PUNTOS DE CONTROL (CHECKPOINTS) 🛡️
    // ═════════════════════════════════════════════════════════════
    
    fun marcarCheckpoint(index: Int, horaInicioRonda: String) {
        val listaActual = _checkpointsEnCurso.value
        // An index outside the list returns without any change, so a stale index from the UI is
        // ignored.
        val punto = listaActual.getOrNull(index) ?: return
        // Formatting to HH:mm:ss and parsing it back below puts "now" on the same day base as the
        // parsed visit times; raw Date() would carry today's date and inflate the difference.
        val ahoraStr = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())

        // Toggles the point. An unvisited point becomes visited with the current time and its
        // delay, and a visited one is reset.
        val nuevoPunto = if (!punto.visitado) {
            // ─── Calcular DEMORA ───────────────────────────────────────────────
            // Base de tiempo: el último punto marcado visitado; si no hay, la hora de inicio.
            fun parseHora(str: String): Date? {
                return try {
                    val fmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                    fmt.parse(str)
                } catch (_: Throwable) { null }
            }
            // ahoraStr was produced by the same pattern an instant earlier, so it parses back to
            // today's time-of-day on the format's default day.
            val ahoraDate = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(ahoraStr)
            // Último visitado con hora no vacía
            val ultimoVisitado = listaActual
                .filter { it.visitado && it.horaVisita.isNotBlank() }
                .mapNotNull { parseHora(it.horaVisita) }
                .maxOrNull()
            // maxOrNull picks the latest time of day among visited points, not the point marked
            // most recently. The ronda start is used only when no visited point has a parsable
            // time.
            val baseTiempo = ultimoVisitado ?: parseHora(horaInicioRonda)
            // Worked example: with the latest visit at 10:05:00 and now at 10:12:30, the delay is
            // 450 s; with no visit and a start of 10:00:00 it is 750 s. Across midnight, for
            // example base 23:58:00 and now 00:03:00, the difference is negative and coerceAtLeast
            // turns it into 0.
            val demoraS = if (ahoraDate != null && baseTiempo != null) {
                ((ahoraDate.time - baseTiempo.time) / 1000L).toInt().coerceAtLeast(0)
            } else 0

            punto.copy(
                visitado   = true,
                horaVisita = ahoraStr,
                segundosDesdeAnterior = demoraS
            )
        } else {
            // Desmarcar
            punto.copy(visitado = false, horaVisita = "", segundosDesdeAnterior = -1)
        }

        // A copy is edited and then assigned, so the StateFlow receives a new list and collectors
        // see the change.
        val nuevaLista = listaActual.toMutableList()
        nuevaLista[index] = nuevoPunto
        _checkpointsEnCurso.value = nuevaLista

        // ─── SINCRONIZAR CONTADOR EN VIVO ──────────────────────────────────────
        val visitados = _checkpointsEnCurso.value.count { it.visitado }
        // The count is taken from the list just written, so the live counter, the GPS service and
        // the cloud progress all see the total including this toggle.
        actualizarPuntosVerificadosEnVivo(visitados)
    }

    // ─── MONITOREO TRABAJO SOLITARIO (LONE WORKER) ─────────────────────────────
    
    fun confirmarEstoyBien() {
        // Clearing the flag inside the two-minute window makes the monitoring loop's later check
        // find it false, so no alert is raised for that cycle.
        _checkInPendiente.value = false
    }

    internal fun iniciarMonitoreoSeguridad() {
        // Cancelling any earlier job first keeps a single check-in loop running even if monitoring
        // is started twice.
        loneWorkerCheckInJob?.cancel()
        loneWorkerCheckInJob = viewModelScope.launch {
            while (true) {
                // Lapso de 15 minutos (900,000 ms) antes de mostrar el diálogo
                delay(CHECK_IN_INTERVALO_MS)
                // Raising the flag is what shows the prompt; the loop then waits the response
                // window before checking it.
                _checkInPendiente.value = true
                
                // Tiempo de gracia de 2 minutos (120,000 ms) para reaccionar
                delay(CHECK_IN_VENTANA_RESPUESTA_MS)
                
                // Still true after the window means nobody confirmed. The flag is lowered before
                // the alert is recorded, so the prompt closes and the next cycle starts fresh.
                if (_checkInPendiente.value) {
                    // Si el guardia no respondió tras 2 minutos, disparamos alerta
                    _checkInPendiente.value = false
                    registrarAlertaSeguridadGuardia("Sin confirmación de check-in periódico (posible incapacitación silenciosa)")
                }
            }
        }

        // Iniciar detector de caídas basado en acelerómetro
        if (fallDetectionManager == null) {
            // The detector is created once and reused by later calls; its callback records the
            // alert on the IO dispatcher in this ViewModel's scope.
            fallDetectionManager = FallDetectionManager(getApplication<android.app.Application>()) {
                // Si se confirma caída, insertamos log de evento crítico y alertamos
                viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                    this@RemitoViewModel.registrarAlertaSeguridadGuardia("🚨 ALERTA: Caída bruscaconfirmada del dispositivo (emergencia médica potencial)")
                }
            }
        }
        // iniciar runs on every call, including when the detector already existed from an earlier
        // ronda.
        fallDetectionManager?.iniciar()
    }

    /**
     * Stops both safety mechanisms. The detector instance is kept, so the next
     * iniciarMonitoreoSeguridad restarts the same one.
     */
    internal fun detenerMonitoreoSeguridad() {
        loneWorkerCheckInJob?.cancel()
        loneWorkerCheckInJob = null
        _checkInPendiente.value = false
        fallDetectionManager?.detener()
    }

    /**
     * Builds an urgent Incidencia novedad stamped with today's date and HH:mm time, stores it,
     * asks for an immediate sync, then notifies the UI twice: a generic user message and the
     * detailed alert event.
     */
    fun registrarAlertaSeguridadGuardia(motivo: String) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            val fecha = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                .format(java.util.Date())
            val hora = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
                .format(java.util.Date())
            // The guard name is read when the coroutine runs, so an operator change made in
            // between is what the novedad records.
            val guardia = currentUser.value.nombre
            val novedad = NovedadEntity(
                fecha = fecha,
                hora = hora,
                tipo = "Incidencia",
                titulo = "🆘 ALERTA DE SEGURIDAD DEL GUARDIA",
                detalle = "$motivo. Guardia: $guardia.",
                guardiaResponsable = guardia,
                prioridad = "URGENTE"
            )
            // The novedad is inserted before any event is emitted, so the alert persists locally
            // even if no screen is collecting the events.
            novedadDao.insertNovedad(novedad)
            com.example.data.SyncWorkScheduler.scheduleImmediateSync(
                getApplication<Application>()
            )
            _userMessage.emit("🆘 Alerta de seguridad disparada y enviada al panel")
            // This emit goes to a flow with one buffer slot, so it lands in the buffer when the
            // slot is free even if the UI is not collecting at that moment.
            _alertaSeguridadEvento.emit("$motivo (guardia: $guardia)")
        }
    }

    /**
     * Restores only when the in-course list is empty and the incoming list is not. A running list
     * is never overwritten, and an empty input never clears it.
     */
    fun restaurarCheckpointsSiVacio(checkpoints: List<CheckpointStatus>) {
        if (_checkpointsEnCurso.value.isEmpty() && checkpoints.isNotEmpty()) {
            _checkpointsEnCurso.value = checkpoints
        }
    }

    fun actualizarPuntosVerificadosEnVivo(cantidad: Int) {
        // The live counter and the GPS service are updated even when no ronda context is set; only
        // the cloud progress upload needs the context.
        _puntosVerificadosEnVivo.value = cantidad
        // Avisa al servicio de tracking de la nueva cantidad de puntos verificados.
        com.example.util.RondaGpsService.actualizarVerificados(getApplication<Application>(), cantidad)
        // Envía el progreso en vivo a la nube, usando la posición actual o la de inicio.
        val ctx = rondaLiveContext ?: return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            val location = companyLocationManager.status.value
            // Each coordinate falls back separately to the ronda's starting value when the
            // location manager has none, so the upload always has numeric coordinates.
            val lat = location.currentLat ?: ctx.latInicio
            val lng = location.currentLng ?: ctx.lngInicio
            cloudSyncManager.syncRondaLive(
                rondaId = ctx.rondaId,
                guardia = ctx.guardiaNombre,
                sector = ctx.sector,
                estado = "EN_CURSO",
                lat = lat,
                lng = lng,
                horaInicio = ctx.horaInicio,
                puntosVerificados = cantidad,
                totalPuntos = ctx.checkpointsTotales
            )
        }
    }

    fun openPhotoZoom(images: List<String>, initialIndex: Int = 0) {
        if (images.isNotEmpty()) {
            // An empty list leaves the viewer closed. The index is clamped, so with 3 images an
            // index of 7 opens image 2 and an index of -1 opens image 0.
            _photoZoomState.value = Pair(images, initialIndex.coerceIn(0, images.size - 1))
        }
    }

    fun closePhotoZoom() {
        _photoZoomState.value = null
    }

    // Show and hide QR info panel
    fun openQrRemitoDetails(qrData: QrParsedRemito) {
        _activeQrRemito.value = qrData
    }

    fun closeQrRemitoDetails() {
        _activeQrRemito.value = null
    }

    // Abre/cierra el formulario de registro de visitante/ingreso externo.
    fun openVisitanteForm() {
        _showVisitanteFormDialog.value = true
    }

    fun closeVisitanteForm() {
        _showVisitanteFormDialog.value = false
    }

    // Guarda el nuevo visitante y lo sincroniza con la nube con el id asignado.
    fun saveVisitante(visitante: VisitanteEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // The row id returned by the insert is copied into the synced entity, so the cloud
            // record carries the same id as the local one.
            val newId = visitanteDao.insert(visitante)
            _showVisitanteFormDialog.value = false
            _userMessage.emit("✓ Ingreso externo registrado: ${visitante.nombreCompleto} (${visitante.empresaOContratista})")
            cloudSyncManager.syncVisitante(visitante.copy(id = newId))
        }
    }

    fun registrarSalidaVisitante(visitante: VisitanteEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // Exit time is stored as HH:mm; the guard clock-out below uses HH:mm:ss.
            val ts = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(java.util.Date())
            visitanteDao.clockOutVisitante(visitante.id, ts)
            _userMessage.emit("✓ Salida asentada: ${visitante.nombreCompleto} ($ts hs)")
            
            // Sync of clocked-out visitante to the cloud
            cloudSyncManager.syncVisitante(visitante.copy(horaSalida = ts, estado = "EGRESADO"))
        }
    }

    fun openGuardiaClockIn() {
        viewModelScope.launch {
            _userMessage.emit("Cámara activada para escaneo biométrico.")
        }
        _showGuardiaClockInDialog.value = true
    }

    fun closeGuardiaClockIn() {
        _showGuardiaClockInDialog.value = false
    }

    fun clockInGuardia(guardia: GuardiaTurnoEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // The returned id is copied into the synced entity so the cloud clock-in and the local
            // row share one id.
            val id = guardiaTurnoDao.insert(guardia)
            _showGuardiaClockInDialog.value = false
            _userMessage.emit("✓ Toma de servicio registrada con foto: ${guardia.nombre}")
            
            // Sync of clock-in guard to the cloud
            cloudSyncManager.syncGuardiaTurno(guardia.copy(id = id))
        }
    }

    fun clockOutGuardia(guardia: GuardiaTurnoEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val ts = java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())
            guardiaTurnoDao.clockOutGuardia(guardia.id, ts)
            _userMessage.emit("✓ Relevo asentado para ${guardia.nombre} a las $ts")
            
            // Sync of clock-out guard to the cloud
            cloudSyncManager.syncGuardiaTurno(guardia.copy(horaSalida = ts))
        }
    }

    fun asignarTurnoRoster(fecha: String, sector: String, turno: String, guardiaAsignado: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // (fecha, sector, turno) identifies an assignment. An existing match is updated in
            // place and a missing one becomes a new row.
            val existing = rosterTurnoDao.findAsignacion(fecha, sector, turno)
            val roster = existing ?: RosterTurnoEntity(
                fecha = fecha,
                sector = sector,
                turno = turno,
                guardiaAsignado = guardiaAsignado
            )
            // Tras cualquier asignación, el roster pasa a PENDIENTE
            val updatedRoster = roster.copy(
                guardiaAsignado = guardiaAsignado,
                estado = "PENDIENTE",
                fechaActualizacion = System.currentTimeMillis()
            )
            // A new row takes the id the insert returns, while an update keeps the existing row's
            // id, so the cloud copy always carries the local id.
            val savedId = if (existing == null) {
                rosterTurnoDao.insert(updatedRoster)
            } else {
                rosterTurnoDao.update(updatedRoster)
                updatedRoster.id
            }
            _userMessage.emit("✓ Roster actualizado (pendiente de aprobación): $guardiaAsignado — $fecha ($turno)")
            
            // Sync of modified roster to the cloud
            cloudSyncManager.syncRosterTurno(updatedRoster.copy(id = savedId))
        }
    }

    fun registrarReemplazoRoster(roster: RosterTurnoEntity, guardiaReemplazo: String, motivo: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Registrar reemplazo en roster
            com.example.ui.registrarReemplazoRoster(roster, guardiaReemplazo, motivo, this@RemitoViewModel)
        }
    }

    fun sincronizarRosterDesdePanel() {
        viewModelScope.launch(Dispatchers.IO) {
            // A null result from the panel ends the pass with no local change. Rows only present
            // locally are left alone, since the loop only inserts or updates.
            val turnosPanel = cloudSyncManager.fetchRosterTurnosDelPanel() ?: return@launch
            // Insert shifts missing locally, update those whose assignment changed
            for (remoto in turnosPanel) {
                val existente = rosterTurnoDao.findAsignacion(remoto.fecha, remoto.sector, remoto.turno)
                if (existente == null) {
                    rosterTurnoDao.insert(remoto)
                } else if (existente.guardiaAsignado != remoto.guardiaAsignado ||
                    existente.guardiaReemplazo != remoto.guardiaReemplazo ||
                    existente.motivoReemplazo != remoto.motivoReemplazo ||
                    existente.estado != remoto.estado
                ) {
                    // Only the four compared fields are taken from the panel; the local row keeps
                    // its id and its other fields.
                    rosterTurnoDao.update(
                        existente.copy(
                            guardiaAsignado = remoto.guardiaAsignado,
                            guardiaReemplazo = remoto.guardiaReemplazo,
                            motivoReemplazo = remoto.motivoReemplazo,
                            estado = remoto.estado
                        )
                    )
                }
            }
        }
    }

    /**
     * A suspend function running in the caller's context. generarRotacionRoster calls it once per
     * work day from its IO coroutine.
     */
    suspend fun guardarRotacionEntity(fecha: String, sector: String, turno: String, guardiaAsignado: String) {
        val existente = rosterTurnoDao.findAsignacion(fecha, sector, turno)
        // An existing row keeps its id and other fields. Every save resets estado to PENDIENTE and
        // refreshes fechaActualizacion.
        val actualizado = (existente ?: RosterTurnoEntity(
            fecha = fecha,
            sector = sector,
            turno = turno,
            guardiaAsignado = guardiaAsignado
        )).copy(
            guardiaAsignado = guardiaAsignado,
            estado = "PENDIENTE",
            fechaActualizacion = System.currentTimeMillis()
        )
        val id = if (existente == null) {
            rosterTurnoDao.insert(actualizado)
        } else {
            rosterTurnoDao.update(actualizado)
            actualizado.id
        }
        cloudSyncManager.syncRosterTurno(actualizado.copy(id = id))
    }

    fun generarRotacionRoster(
        sector: String,
        turno: String,
        guardias: List<String>,
        fechaInicio: String,
        fechaFin: String,
        diasTrabajo: Int,
        diasDescanso: Int
    ) {
        // Returning on an empty list comes before any launch and also keeps the guard index below
        // from taking a modulo by zero.
        if (guardias.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val formato = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val inicio = formato.parse(fechaInicio) ?: return@launch
            val fin = formato.parse(fechaFin) ?: return@launch
            val ciclo = diasTrabajo + diasDescanso
            // A non-positive cycle would make the modulo and division below meaningless or divide
            // by zero, so no roster is written.
            if (ciclo <= 0) return@launch
            val calendario = Calendar.getInstance().apply { time = inicio }
            var dia = 0
            // Each guard covers one work/rest cycle before rotating to the next
            while (!calendario.time.after(fin)) {
                // Worked example: with 4 work days, 2 rest days and guards [A, B], ciclo is 6.
                // Days 0-3 go to A, days 4-5 are rest, days 6-9 go to B, days 12-15 return to A.
                if (dia % ciclo < diasTrabajo) {
                    val guardia = guardias[(dia / ciclo) % guardias.size]
                    // Each work day is saved and synced in turn before the calendar moves on, so a
                    // long range issues one sync per assigned day.
                    guardarRotacionEntity(formato.format(calendario.time), sector, turno, guardia)
                }
                calendario.add(Calendar.DAY_OF_MONTH, 1)
                dia++
            }
        }
    }

    /**
     * Today's date as "yyyy-MM-dd" in the device locale, the same pattern the ronda restart in
     * init compares against.
     */
    internal fun dateStrFinalizacion(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    fun openSupervisorPanel() {
        viewModelScope.launch {
            _userMessage.emit("Abriendo panel de Supervisor de Seguridad...")
        }
        // Uses the same unlock gate as openAdminPanel; the welcome message is emitted whether or
        // not the PIN dialog appears.
        if (!isAdminUnlocked.value) {
            openAdminLogin {
                _showAdminPanelDialog.value = true
            }
        } else {
            _showAdminPanelDialog.value = true
        }
    }

    fun saveRemitoFromQr(remito: RemitoEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            val userName = currentUser.value.nombre
            // Unlike saveRemito, the QR remito is stored as given, with no RemitoValidator check
            // and no maintenance-lock check.
            repository.insert(remito, userName)
            _activeQrRemito.value = null
            _userMessage.emit("✓ Remito ${remito.numeroRemito} registrado desde código QR")
        }
    }

    fun registrarAlertaZonaRestringida(zona: String) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // Delegates to the package-level function of the same name, passing this ViewModel so
            // it can use the DAOs and message flow.
            com.example.ui.registrarAlertaZonaRestringida(zona, this@RemitoViewModel)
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
            _userMessage.emit("✓ Punto de control \"$nombre\" agregado")
        }
    }

    fun actualizarPrioridadPuntoControl(punto: PuntoControlEntity) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // Flips esPrioritario and writes the copy back through insertPunto with the same id;
            // what happens to the existing row depends on that DAO method's conflict handling.
            puntoControlDao.insertPunto(punto.copy(esPrioritario = !punto.esPrioritario))
        }
    }

    fun actualizarPuntoControl(id: Long, nombre: String, sector: String, latitud: Double, longitud: Double, esPrioritario: Boolean) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // The entity is rebuilt with the caller's id and new values instead of copied, so any
            // field not listed here takes its constructor default.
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
        // The contact is added synchronously before the confirmation is posted; the message does
        // not depend on whether the manager accepted it.
        contactosManager.addContacto(tipo, etiqueta, valor)
        viewModelScope.launch { _userMessage.emit("✓ Contacto \"$etiqueta\" agregado") }
    }

    fun eliminarContacto(id: String) {
        contactosManager.deleteContacto(id)
    }

    fun exportExcelFile(context: android.content.Context) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                // Each list is read once from the database, so the export holds what is stored
                // when this job runs, whichever tabs were opened before.
                val remitos = repository.allRemitos.first()
                val movements = personalDao.getAllMovements().first()
                val visitantes = visitanteDao.getAllVisitantes().first()
                val novedades = novedadDao.getAllNovedades().first()
                val rondas = rondaDao.getAllRondas().first()
                val guardias = guardiaTurnoDao.getAllGuardiasTurno().first()

                // The export helper receives the caller's context, not the application. A failure
                // in any read, in the file build or in sharing lands in the catch and is reported
                // as a message.
                val file = com.example.util.ExcelExportHelper.exportConsolidatedExcel(
                    context, remitos, movements, visitantes, novedades, rondas, guardias
                )

                // Sharing is switched to the main thread, while reading and building the file stay
                // on IO.
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    shareExcelFile(context, file)
                }
                _userMessage.emit("✓ Planilla Excel generada con éxito")
            } catch (e: Exception) {
                _userMessage.emit("Error al exportar planilla Excel: ${e.message}")
            }
        }
    }

    /**
     * Records where the next scan result should go before the scanner opens, so the handlers can
     * read it afterwards.
     */
    fun openBarcodeScanner(context: ScannerTargetContext = ScannerTargetContext.GLOBAL_LOOKUP) {
        _scannerTargetContext.value = context
        _showBarcodeScanner.value   = true
    }

    fun closeBarcodeScanner() { _showBarcodeScanner.value = false }

    // ==========================================
    // Contextual Inventory Integration & Barcode Scanner Bridge
    // ==========================================

    suspend fun lookupInventoryItem(code: String): InventoryItemEntity? {
        return withContext(Dispatchers.IO) {
            inventoryDao.findByBarcodeOrCode(code.trim())
        }
    }

    fun insertInventoryItem(item: InventoryItemEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            inventoryDao.insertItem(item)
            _userMessage.emit("✓ Artículo '${item.nombre}' guardado en inventario")
            // Each of these inventory writes stores locally, confirms to the user, then calls the
            // cloud sync, so a failed sync does not undo the local save.
            cloudSyncManager.syncInventoryItem(item)
        }
    }

    /**
     * Delegates to insertInventoryItem, so a new item follows the same store, confirm and sync
     * path.
     */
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

    /**
     * delta is relative, so -1 removes one unit. The item is re-read after the update so the cloud
     * receives the stored stock; for example, a stock of 5 with a delta of -1 syncs 4.
     */
    fun updateInventoryStock(code: String, delta: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            inventoryDao.updateStock(code, delta)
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
            // updateForm only acts when a remito form is open. numeroRemito is filled only when
            // blank, for example item code "7791234567890" gives "R-34567890"; motivoSalida is
            // replaced only when blank or still the default text.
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
                        codigoBarras = item.codigo,
                        itemInventario = item.nombre
                    )
                }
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

    /**
     * The same flow as currentUser, exposed a second time under another name.
     */
    val activeUser = userSessionManager.currentUser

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

    /**
     * The session manager's verdict is returned unchanged, and the confirmation is posted only
     * when it accepted the address.
     */
    fun updateEmailPrincipal(email: String): Boolean {
        val success = userSessionManager.updateEmailPrincipal(email)
        if (success) {
            viewModelScope.launch {
                _userMessage.emit("Correo principal actualizado: $email")
            }
        }
        return success
    }

    /**
     * Any theme other than DARK maps to false, and while unsubscribed the flow reads false as its
     * initial value.
     */
    val isDarkMode = userSessionManager.themeMode.map { it == ThemeMode.DARK }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = false
    )

    fun toggleDarkMode() {
        userSessionManager.toggleTheme()
    }

    fun setAppTab(tab: AppTab) {
        _activeTab.value = tab
    }

    /**
     * Stops the database subscription five seconds after the last collector leaves, unlike
     * allInventoryItems, which stays active once started.
     */
    val inventoryItems: StateFlow<List<InventoryItemEntity>> = inventoryDao.getAllItems()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    fun openNewInventoryItemForm() {
        _editingInventoryItem.value = null
        _showInventoryFormDialog.value = true
    }

    fun openEditInventoryItemForm(item: InventoryItemEntity) {
        _editingInventoryItem.value = item
        _showInventoryFormDialog.value = true
    }

    /**
     * Clears the edited item as well as hiding the dialog, so the next openNewInventoryItemForm
     * starts empty even if this step were skipped.
     */
    fun closeInventoryItemForm() {
        _editingInventoryItem.value = null
        _showInventoryFormDialog.value = false
    }

    /**
     * Uses insertItem for both new and edited items, unlike updateInventoryItem, and closes the
     * dialog and clears the edited item before confirming.
     */
    fun saveInventoryItemFromDialog(item: InventoryItemEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            inventoryDao.insertItem(item)
            _showInventoryFormDialog.value = false
            _editingInventoryItem.value = null
            _userMessage.emit("✓ Artículo '${item.nombre}' guardado en inventario")
            cloudSyncManager.syncInventoryItem(item)
        }
    }

    /**
     * The raw code fills numeroRemito only when it is blank, while codigoBarras is always
     * overwritten; with no open form updateForm does nothing but the message is still posted.
     */
    fun onBarcodeScannedOnlyFromScanner(code: String, target: ScannerTargetContext) {
        _showBarcodeScanner.value = false
        when (target) {
            ScannerTargetContext.REMITO_FORM -> {
                updateForm { current ->
                    current.copy(
                        numeroRemito = if (current.numeroRemito.isBlank()) code else current.numeroRemito,
                        codigoBarras = code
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
        // updateForm below only acts on a form that exists, so the fill-in depends on
        // openNewRemitoForm having created one or on a form already being open.
        openNewRemitoForm()

        // Remito number from the last 6 characters of the item code, or of the current time if the code is blank
        val autoDespachoNum = "R-" + (item.codigo.takeLast(6).ifBlank { System.currentTimeMillis().toString().takeLast(6) })

        updateForm { current ->
            current.copy(
                numeroRemito = autoDespachoNum,
                motivoSalida = "Salida de Inventario: ${item.nombre} [${item.codigo}] - 1 ${item.unidadMedida}",
                codigoBarras = item.codigo,
                itemInventario = item.nombre
            )
        }

        viewModelScope.launch {
            _userMessage.emit("✓ Nuevo remito preparado para salida de '${item.nombre}'")
        }
    }

    fun startEntradaFromInventoryItem(item: InventoryItemEntity) {
        _showBarcodeScanner.value = false
        // Opens the personal entry form; the scanned item itself is only named in the
        // confirmation, not written into the form.
        openPersonalForm("ENTRADA")
        viewModelScope.launch {
            _userMessage.emit("✓ Registro de ingreso iniciado para '${item.nombre}'")
        }
    }

    fun updateCurrentUserTurno(newTurno: String) {
        userSessionManager.updateTurnoForCurrentUser(newTurno)
        viewModelScope.launch {
            _userMessage.emit("Horario de turno actualizado a: $newTurno")
        }
    }

    // Personal Actions
    fun openPersonalForm(tipo: String = "ENTRADA", isControlExterno: Boolean = false) {
        _personalFormTipo.value = tipo
        _personalFormIsControlExterno.value = isControlExterno
        _showPersonalFormDialog.value = true
    }

    fun closePersonalForm() {
        _showPersonalFormDialog.value = false
    }

    fun savePersonalMovement(movement: PersonalMovementEntity) {
        viewModelScope.launch {
            // The id returned by the insert is used both for the sync call and for marking the row
            // as synced.
            val id = personalDao.insertMovement(movement)
            _showPersonalFormDialog.value = false
            
            // Sync right away when possible, otherwise leave it to the background sync
            if (!isOnline.value || !cloudSyncManager.autoSyncEnabled) {
                SyncWorkScheduler.scheduleImmediateSync(getApplication())
            } else {
                val inserted = movement.copy(id = id)
                // A direct sync is tried only when online with auto-sync enabled. Success marks
                // the row with the current time, and failure falls back to a scheduled sync, so
                // the movement is never left without a sync attempt.
                val success = cloudSyncManager.syncPersonalMovement(inserted)
                if (success) {
                    personalDao.markAsSynced(id, System.currentTimeMillis())
                } else {
                    SyncWorkScheduler.scheduleImmediateSync(getApplication())
                }
            }
            
            _userMessage.emit("Movimiento de personal registrado (${movement.tipo})")
        }
    }

    fun deletePersonalMovement(movement: PersonalMovementEntity) {
        viewModelScope.launch {
            // Only the local row is deleted here; no cloud call is made for the removal.
            personalDao.deleteMovement(movement)
            _userMessage.emit("Registro de personal eliminado")
        }
    }

    // Novedad Actions
    fun openNovedadForm() {
        _showNovedadFormDialog.value = true
    }

    fun closeNovedadForm() {
        _showNovedadFormDialog.value = false
    }

    fun saveNovedad(novedad: NovedadEntity) {
        viewModelScope.launch {
            val id = novedadDao.insertNovedad(novedad)
            _showNovedadFormDialog.value = false

            // Si tiene video adjunto, encolar su procesamiento en segundo plano
            if (novedad.videoPath.isNotBlank()) {
                // The video job is queued with the saved id before the text record syncs, so it
                // can refer to the stored novedad.
                VideoNovedadWorker.encolar(getApplication(), novedad.copy(id = id), false)
            }

            // Sync right away when possible, otherwise leave it to the background sync
            if (!isOnline.value || !cloudSyncManager.autoSyncEnabled) {
                SyncWorkScheduler.scheduleImmediateSync(getApplication())
            } else {
                val inserted = novedad.copy(id = id)
                // Same online, auto-sync and fallback rule as savePersonalMovement, marking the
                // novedad as synced only after a successful direct call.
                val success = cloudSyncManager.syncNovedad(inserted)
                if (success) {
                    novedadDao.markAsSynced(id, System.currentTimeMillis())
                } else {
                    SyncWorkScheduler.scheduleImmediateSync(getApplication())
                }
            }

            _userMessage.emit("Novedad asentada en libro de guardia")
        }
    }

    fun deleteNovedad(novedad: NovedadEntity) {
        viewModelScope.launch {
            // As with personal movements, deleting a novedad touches only the local database.
            novedadDao.deleteNovedad(novedad)
            _userMessage.emit("Novedad eliminada")
        }
    }

    // Inserta una semana de movimientos de personal de ejemplo (hace 6 días hasta hoy)
    suspend fun seedWeeklyMovementsDirectly(guardName: String = "Sistema") {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val weeklyMovements = listOf(
            Pair(6, listOf(
                Pair("ENTRADA", "Bruno Ibarra" to "Logística"),
                Pair("ENTRADA", "Elena Quiroga" to "Limpieza"),
                Pair("ENTRADA", "Simón Ledesma" to "Mantenimiento"),
                Pair("SALIDA", "Bruno Ibarra" to "Logística"),
                Pair("SALIDA", "Elena Quiroga" to "Limpieza")
            )),
            Pair(5, listOf(
                Pair("ENTRADA", "Iván Correa" to "Seguridad"),
                Pair("ENTRADA", "Noelia Farías" to "Administración"),
                Pair("ENTRADA", "Ramiro Ortiz" to "Chofer"),
                Pair("ENTRADA", "Fabián Molina" to "Proveedor"),
                Pair("SALIDA", "Ramiro Ortiz" to "Chofer"),
                Pair("SALIDA", "Fabián Molina" to "Proveedor")
            )),
            Pair(4, listOf(
                Pair("ENTRADA", "Hugo Acosta" to "Logística"),
                Pair("ENTRADA", "Irene Cabrera" to "Control Calidad"),
                Pair("ENTRADA", "Emilio Toledo" to "Taller"),
                Pair("ENTRADA", "Oscar Villalba" to "Visita"),
                Pair("ENTRADA", "Ariel Medina" to "Seguridad"),
                Pair("SALIDA", "Oscar Villalba" to "Visita"),
                Pair("SALIDA", "Hugo Acosta" to "Logística"),
                Pair("SALIDA", "Emilio Toledo" to "Taller")
            )),
            Pair(3, listOf(
                Pair("ENTRADA", "Pablo Herrera" to "Logística"),
                Pair("ENTRADA", "Silvia Ponce" to "Mantenimiento"),
                Pair("ENTRADA", "Rubén Cáceres" to "Chofer"),
                Pair("ENTRADA", "Laura Villar" to "Administración"),
                Pair("SALIDA", "Rubén Cáceres" to "Chofer"),
                Pair("SALIDA", "Silvia Ponce" to "Mantenimiento"),
                Pair("SALIDA", "Pablo Herrera" to "Logística")
            )),
            Pair(2, listOf(
                Pair("ENTRADA", "Tobías Núñez" to "Seguridad"),
                Pair("ENTRADA", "Clara Ojeda" to "Limpieza"),
                Pair("ENTRADA", "Jorge Paredes" to "Logística"),
                Pair("ENTRADA", "Natalia Ruiz" to "Proveedor"),
                Pair("ENTRADA", "Sergio Lucero" to "Mantenimiento"),
                Pair("SALIDA", "Natalia Ruiz" to "Proveedor"),
                Pair("SALIDA", "Jorge Paredes" to "Logística"),
                Pair("SALIDA", "Clara Ojeda" to "Limpieza"),
                Pair("SALIDA", "Sergio Lucero" to "Mantenimiento")
            )),
            Pair(1, listOf(
                Pair("ENTRADA", "Raúl Godoy" to "Chofer"),
                Pair("ENTRADA", "Inés Carrizo" to "Administración"),
                Pair("ENTRADA", "Adrián Moreno" to "Logística"),
                Pair("SALIDA", "Raúl Godoy" to "Chofer"),
                Pair("SALIDA", "Adrián Moreno" to "Logística")
            )),
            Pair(0, listOf(
                Pair("ENTRADA", "Víctor Peralta" to "Logística"),
                Pair("ENTRADA", "Rocío Figueroa" to "Mantenimiento"),
                Pair("ENTRADA", "Gustavo Rivas" to "Control Externo"),
                Pair("SALIDA", "Víctor Peralta" to "Logística")
            ))
        )
        // Each day gets a fresh Calendar moved back by daysAgo, so day 0 is today and day 6 is six
        // days before today.
        for ((daysAgo, events) in weeklyMovements) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)
            val date = dateFormat.format(calendar.time)
            events.forEachIndexed { index, (type, person) ->
                val (name, area) = person
                // Times come from the event index: index 0 gives 07:10, index 3 gives 13:31, and
                // index 7 gives 09:59, so times within a day do not rise with the index.
                val time = String.format(Locale.ROOT, "%02d:%02d", index * 2 % 12 + 7, index * 7 % 50 + 10)
                // Solo logística y choferes llevan patente
                val plate = if (area != "Logística" && area != "Chofer") "" else "AD ${daysAgo + 200} CD"
                // The positional string built from daysAgo and index varies per row; for example,
                // daysAgo 3 and index 1 give "30.103.42". Plates likewise follow daysAgo, for
                // example "AD 203 CD" for daysAgo 3.
                val entity = PersonalMovementEntity(
                    0L,
                    date,
                    time,
                    type,
                    name,
                    "30." + (daysAgo + 100) + "." + (index * 30 + 12),
                    area,
                    plate,
                    "Movimiento semanal generado para análisis Recharts",
                    guardName
                )
                // Rows are inserted one at a time with id 0L; nothing checks for earlier sample
                // data, so calling this twice stores the week twice.
                personalDao.insertMovement(entity)
            }
        }
    }

    fun loadWeeklySampleMovements() {
        viewModelScope.launch {
            // The confirmation is posted only after all sample rows have been inserted, since the
            // seeding call suspends until it finishes.
            seedWeeklyMovementsDirectly()
            _userMessage.emit("✓ Datos de la semana cargados para el gráfico de líneas Recharts")
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setFilter(filter: RemitoFilter) {
        _activeFilter.value = filter
    }

    fun selectRemito(remito: RemitoEntity?) {
        _selectedRemito.value = remito
    }

    fun openNewRemitoForm() {
        // An unlocked admin can still open a form while maintenance is on; anyone else gets the
        // warning and the form stays as it was.
        if (isMaintenanceLocked.value && !isAdminUnlocked.value) {
            viewModelScope.launch {
                _userMessage.emit("⚠️ Sistema en Bloqueo Operativo / Mantenimiento. Consultá con tu supervisor.")
            }
            return
        }
        // New forms get the current time as "yyyy-MM-dd HH:mm" and the default exit reason, which
        // saveRemito also falls back to when the reason is blank.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        _formState.value = RemitoFormState(
            fecha = now,
            motivoSalida = "Entrega de mercadería"
        )
    }

    fun openCameraForNewRemito() {
        // Bloqueo estricto si la aplicación está en Mantenimiento / Bloqueo Operativo e isAdminUnlocked es false
        if (isMaintenanceLocked.value && !isAdminUnlocked.value) {
            viewModelScope.launch {
                _userMessage.emit("⚠️ Sistema en Bloqueo Operativo / Mantenimiento. Consultá con tu supervisor.")
            }
            return
        }

        // Antes de abrir la cámara se exige completar todos los datos obligatorios del remito.
        val nowStr = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date())
        // A fresh form replaces any open one and carries the warning as errorMessage.
        // showCameraForNewRemito is not set here, so the user fills in the form first.
        _formState.value = RemitoFormState(
            fecha = nowStr,
            motivoSalida = "Entrega de mercadería",
            errorMessage = "Complete los campos obligatorios antes de capturar la foto."
        )
        viewModelScope.launch {
            _userMessage.emit("⚠️ Complete los datos obligatorios del remito antes de capturar la foto")
        }
    }

    fun closeCameraForNewRemito() {
        _showCameraForNewRemito.value = false
    }

    /**
     * Shared by the single-photo paths when the form has already reached MAX_FOTOS_REMITO.
     */
    private fun avisarTope() {
        viewModelScope.launch {
            _userMessage.emit("Cada remito admite hasta 10 fotos.")
        }
    }

    fun onPhotoCapturedForNewRemito(photoPath: String) {
        _showCameraForNewRemito.value = false
        // Garantiza que el formulario exista para vincular la foto a un remito válido
        val nowStr = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date())
        // Without an open form a default one is built, but it is only stored when the limit check
        // below passes.
        val current = _formState.value ?: RemitoFormState(fecha = nowStr, motivoSalida = "Entrega de mercadería")
        if (current.fotosPaths.size >= MAX_FOTOS_REMITO) {
            avisarTope(); return
        }
        // Blank paths are dropped, duplicates keep their first position, and the list is cut to
        // the limit, so re-adding a path already present changes nothing.
        val updated = (current.fotosPaths + photoPath)
            .filter { it.isNotBlank() }
            .distinct()
            .take(MAX_FOTOS_REMITO)
        // Unlike addPhotoToForm, the newly captured photo always becomes the main fotoPath.
        _formState.value = current.copy(fotoPath = photoPath, fotosPaths = updated)
        // The updated list is also passed to the List<String> overload of the same name, called
        // from inside a coroutine.
        viewModelScope.launch { onPhotoCapturedForNewRemito(updated) }
    }

    /** Agrega una foto al remito del formulario. Máx. 10 fotos. */
    fun addPhotoToForm(photoPath: String) {
        // With no form open the count is 0, so the check passes, but updateForm then does nothing.
        val cantidadFotos = _formState.value?.fotosPaths?.size ?: 0
        if (cantidadFotos >= MAX_FOTOS_REMITO) { avisarTope(); return }
        updateForm { current ->
            val nuevas = (current.fotosPaths + photoPath)
                .filter { it.isNotBlank() }
                .distinct()
                .take(MAX_FOTOS_REMITO)
            // The main photo is set only when none exists yet, so adding photos never replaces an
            // existing main photo.
            current.copy(
                fotosPaths = nuevas,
                fotoPath = if (current.fotoPath.isBlank()) photoPath else current.fotoPath
            )
        }
        viewModelScope.launch { _userMessage.emit("✓ Foto agregada al remito") }
    }

    fun addMultiplePhotosToForm(photoPaths: List<String>) {
        val cantidadFotos = _formState.value?.fotosPaths?.size ?: 0
        // The warning is only advisory and the add still proceeds. For example, if the limit were
        // 10, a form with 8 photos plus 5 new ones keeps the first 10 after take.
        if (cantidadFotos + photoPaths.size > MAX_FOTOS_REMITO) {
            viewModelScope.launch {
                _userMessage.emit("Cada remito admite hasta 10 fotos: se agregaron solo las que entran.")
            }
        }
        updateForm { current ->
            val nuevas = (current.fotosPaths + photoPaths)
                .filter { it.isNotBlank() }
                .distinct()
                .take(MAX_FOTOS_REMITO)
            current.copy(
                fotosPaths = nuevas,
                fotoPath = if (current.fotoPath.isBlank()) nuevas.firstOrNull() ?: "" else current.fotoPath
            )
        }
        viewModelScope.launch { _userMessage.emit("✓ ${photoPaths.size} fotos agregadas al remito") }
    }

    fun removePhotoFromForm(photoPath: String) {
        // Removing the main photo promotes the first remaining one, or "" when none are left;
        // removing any other photo leaves the main one alone.
        updateForm { current ->
            val nuevas = current.fotosPaths.filter { it != photoPath }
            val nuevaPrincipal = nuevas.firstOrNull() ?: ""
            current.copy(
                fotosPaths = nuevas,
                fotoPath = if (current.fotoPath == photoPath) nuevaPrincipal else current.fotoPath
            )
        }
    }

    // --- FUNCIONES DE CONTROL DEL FORMULARIO REACTIVO ---

    /** Abre el formulario para editar un remito existente. */
    fun openEditRemitoForm(remito: RemitoEntity) {
        // isEditing, id and createdAt are what saveRemito uses to update the same row and keep its
        // original creation time.
        _formState.value = RemitoFormState(
            isEditing = true,
            id = remito.id,
            fecha = remito.fecha,
            nombre = remito.nombre,
            apellido = remito.apellido,
            patente = remito.patente,
            numeroRemito = remito.numeroRemito,
            motivoSalida = remito.motivoSalida,
            fotoPath = remito.fotoPath,
            fotosPaths = remito.getPhotoList(),
            isSynced = remito.isSynced,
            syncTimestamp = remito.syncTimestamp,
            createdAt = remito.createdAt,
            codigoBarras = remito.codigoBarras,
            itemInventario = remito.itemInventario
        )
    }

    fun closeForm() {
        // Null closes the form and makes later updateForm calls do nothing until a form is opened
        // again.
        _formState.value = null
    }

    fun updateForm(transform: (RemitoFormState) -> RemitoFormState) {
        // Any transform on a closed form is dropped here, which is why callers can call updateForm
        // without checking for an open form.
        val current = _formState.value ?: return
        var updated = transform(current)
        // Si la validación ya fue disparada, mantener el resumen de errores en vivo
        if (updated.validationTriggered) {
            val validation = RemitoValidator.validate(updated)
            updated = updated.copy(
                fieldErrors = validation.fieldErrors,
                errorMessage = if (validation.isValid) null else validation.summaryMessage
            )
        } else if (updated.fieldErrors.hasErrors) {
            // Una vez marcado un campo inválido se limpia su error al corregirlo
            val validation = RemitoValidator.validate(updated)
            updated = updated.copy(fieldErrors = validation.fieldErrors)
        }
        _formState.value = updated
    }

    fun saveRemito() {
        val current = _formState.value ?: return
        
        // ── Validación de Campos Obligatorios ──────────────────────────────────────
        val validationResult = RemitoValidator.validate(current)
        if (!validationResult.isValid) {
            _formState.value = current.copy(
                errorMessage = "No se puede guardar el remito: faltan campos obligatorios (${validationResult.missingFields.joinToString(", ")})",
                fieldErrors = validationResult.fieldErrors,
                validationTriggered = true
            )
            viewModelScope.launch {
                _userMessage.emit("⚠️ Complete los campos obligatorios para guardar el remito")
            }
            return
        }

        viewModelScope.launch {
            _isSavingRemito.value = true
            // Online state is read once, so the progress text and final message reflect the
            // network at the start of the save even if it changes midway.
            val online = isOnline.value

            // ── Paso 1: Mostrar progreso de progresión local ──────────────────
            _savingProgressMessage.value = "1/2 Guardando localmente en base de datos interna..."
            // The short pause lets the first progress message render before the work runs.
            delay(200)

            try {
                val photosList = current.allPhotos
                // The first photo of allPhotos becomes the main one; fotoPath is kept only when
                // the list is empty.
                val finalFotoPath = photosList.firstOrNull() ?: current.fotoPath
                val dateToSave = current.fecha.ifBlank { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date()) }
                val cleanName = current.nombre.trim()
                val cleanApellido = current.apellido.trim()
                // For example " ab 123 cd " is stored as "AB 123 CD".
                val cleanPatente = current.patente.trim().uppercase()
                val cleanNumRemito = current.numeroRemito.trim()
                val cleanMotivo = current.motivoSalida.trim().ifBlank { "Entrega de mercadería" }
                // All photo paths are stored in one column joined by "|||"; openEditRemitoForm
                // reads them back through getPhotoList.
                val combinedPhotos = photosList.joinToString("|||")

                val remito = RemitoEntity(
                    id = current.id,
                    fecha = dateToSave,
                    nombre = cleanName,
                    apellido = cleanApellido,
                    patente = cleanPatente,
                    numeroRemito = cleanNumRemito,
                    motivoSalida = cleanMotivo,
                    fotoPath = finalFotoPath,
                    isSynced = false,
                    // An edited remito keeps the createdAt it was first saved with.
                    createdAt = if (current.isEditing) current.createdAt else System.currentTimeMillis(),
                    codigoBarras = current.codigoBarras,
                    itemInventario = current.itemInventario,
                    fotosPaths = combinedPhotos
                )

                // ── Paso 2: Mostrar progreso de sincronización remota ──────────────
                _savingProgressMessage.value = if (online) {
                    "2/2 Sincronizando remito con la Nube..."
                } else {
                    "Modo Offline: Guardado seguro en almacenamiento local"
                }

                if (current.isEditing) {
                    // Editing only updates the row; stock is not touched. The new-remito branch
                    // below removes one unit when a barcode is present.
                    repository.update(remito, currentUser.value.nombre)
                    _userMessage.emit(if (online) "✓ Remito actualizado y sincronizado en la Nube" else "✓ Remito actualizado localmente (Modo Offline - Pendiente sincronización)")
                } else {
                    repository.insert(remito, currentUser.value.nombre)
                    // Descontar stock de inventario automáticamente al crear el remito si tiene código de barras
                    if (remito.codigoBarras.isNotBlank()) {
                        // Exactly one unit is subtracted per new remito with a barcode, whatever
                        // quantity the exit reason text mentions.
                        inventoryDao.updateStock(remito.codigoBarras, -1)
                    }
                    _userMessage.emit(if (online) "✓ Remito guardado localmente y sincronizado en la Nube" else "✓ Remito guardado en SQLite local (Modo Offline - Se sincronizará al conectar)")
                }

                delay(150)
                // The form closes only after a successful write, so on an exception it stays open
                // with the user's data.
                _formState.value = null
                _selectedRemito.value?.let { sel ->
                    if (sel.id == remito.id) _selectedRemito.value = remito
                }
            } catch (e: Exception) {
                _userMessage.emit("⚠️ Error al guardar: ${e.message}")
            } finally {
                // finally clears the saving flag and the progress text on success and on error
                // alike.
                _isSavingRemito.value = false
                _savingProgressMessage.value = null
            }
        }
    }

    fun deleteRemito(remito: RemitoEntity) {
        viewModelScope.launch {
            repository.delete(remito)
            val current = _selectedRemito.value
            // The detail view is cleared only if it shows the remito that was deleted.
            if (current != null && current.id == remito.id) _selectedRemito.value = null
            _userMessage.emit("Remito eliminado")
        }
    }

    /** Drena la cola de sync ahora (o al volver la red). */
    fun syncAllPending() {
        viewModelScope.launch {
            // Modo Google Sheets: subida manual de lo pendiente.
            if (cloudSyncManager.usaSheetsExplicito()) {
                val provider = cloudSyncManager.primaryCloudProvider
                // With Firestore as the primary provider, the work is handed to
                // syncWithFirestoreCentral, which starts its own coroutine, and this one ends.
                if (provider == "firestore") {
                    syncWithFirestoreCentral()
                    return@launch
                }
                val sheets = cloudSyncManager.sheetsService
                // Credentials count as present either with a full sheets_api setup (spreadsheet id
                // plus API key) or with any non-blank cloud URL.
                val hasCreds = (sheets.syncMode == "sheets_api" && sheets.spreadsheetId.isNotBlank() && sheets.firebaseApiKey.isNotBlank())
                    || _cloudUrl.value.isNotBlank()
                if (!hasCreds) {
                    _userMessage.emit("Configura las credenciales de Google Sheets API o Firestore en Ajustes")
                    _showSettingsDialog.value = true
                    return@launch
                }
                _isSyncing.value = true
                val userName = currentUser.value.nombre
                val (synced, failed) = repository.syncAllPending(userName)
                _isSyncing.value = false
                // Message choice: 3 synced and 0 failed reports 3 synced; 3 and 2 reports both
                // counts; 0 and 2 reports the failures; 0 and 0 reports everything already synced.
                if (synced > 0 && failed == 0) _userMessage.emit("$synced remitos sincronizados con la nube")
                else if (synced > 0 && failed > 0) _userMessage.emit("$synced sincronizados, $failed pendientes")
                else if (failed > 0) _userMessage.emit("No se pudo sincronizar $failed registros. Revisa la conexión")
                else _userMessage.emit("Todos los remitos ya están sincronizados")
                return@launch
            }
            // Sin Sheets: la cola la drena el Worker en segundo plano; solo avisar.
            SyncWorkScheduler.scheduleImmediateSync(getApplication())
            _userMessage.emit("Enviando al panel lo pendiente… (si no hay señal, sale solo cuando vuelva)")
        }
    }

    fun syncSingle(remito: RemitoEntity) {
        viewModelScope.launch {
            _isSyncing.value = true
            val user = currentUser.value.nombre
            // isSyncing is shared with the other sync actions, so concurrent syncs can lower it
            // while another is still running.
            val success = repository.syncSingle(remito, user)
            _isSyncing.value = false
            if (success) {
                _userMessage.emit("Sincronizado con éxito en la nube")
            } else {
                _userMessage.emit("Fallo al sincronizar. Revisa la conexión con Firestore o servidor")
            }
        }
    }

    fun syncWithFirestoreCentral() {
        viewModelScope.launch {
            _isSyncing.value = true
            _userMessage.emit("Sincronizando con Firebase Firestore...")
            val user = currentUser.value.nombre
            
            // The triple is read as uploaded, errors, downloaded. For example (4, 1, 2) gives "✓
            // Firestore Central: 4 subidos 2 descargados (1 errores)", and trim removes the
            // trailing space.
            val stats = repository.syncWithFirestoreCentral(user)
            _isSyncing.value = false
            
            val builder = StringBuilder()
            builder.append("✓ Firestore Central: ")
            if (stats.first > 0) builder.append("${stats.first} subidos ")
            if (stats.third > 0) builder.append("${stats.third} descargados ")
            if (stats.second > 0) builder.append("(${stats.second} errores) ")
            if (stats.first == 0 && stats.third == 0 && stats.second == 0) builder.append("Todo al día y sincronizado")
            _userMessage.emit(builder.toString().trim())
        }
    }

    fun exportCsv() {
        // This is the cached value of a Lazily shared flow, so it stays empty until rawRemitos has
        // a collector, such as filteredRemitos, and Room has emitted.
        val list = rawRemitos.value
        if (list.isEmpty()) {
            viewModelScope.launch {
                _userMessage.emit("No hay remitos para exportar")
            }
            return
        }
        repository.exportAndShareCsv(list)
    }

    fun openSettingsDialog() {
        // Unlike openSettings, this also clears the previous test verdict before showing the
        // dialog.
        _cloudUrl.value = repository.getCloudUrl()
        _testResult.value = null
        _showSettingsDialog.value = true
    }

    fun closeSettingsDialog() {
        _showSettingsDialog.value = false
    }

    fun updateCloudUrl(newUrl: String) {
        _cloudUrl.value = newUrl
        // Every call persists the URL at once, so typing into the field saves each intermediate
        // value.
        repository.saveCloudUrl(newUrl)
    }

    fun testConnection() {
        viewModelScope.launch {
            val url = _cloudUrl.value.trim()
            val isFirestore = cloudSyncManager.primaryCloudProvider == "firestore"
            if (isFirestore) {
                _isTestingConnection.value = true
                _testResult.value = "Conectando con Firebase Firestore..."
                // Firestore mode ignores the URL field and tests with an empty string.
                val (success, message) = repository.testCloudConnection("")
                _isTestingConnection.value = false
                _testResult.value = if (success) "✓ $message" else "✗ $message"
            } else {
                val sheetsService = cloudSyncManager.sheetsService
                if (sheetsService.syncMode == "sheets_api") {
                    // The checks that return early set a hint message without raising
                    // isTestingConnection, so no spinner is shown for missing input.
                    if (sheetsService.spreadsheetId.isBlank() || sheetsService.firebaseApiKey.isBlank()) {
                        _testResult.value = "Ingresa el Spreadsheet ID y la API Key de Firebase/Google Cloud"
                        return@launch
                    }
                } else if (url.isBlank()) {
                    _testResult.value = "Por favor ingresa una URL válida de Webhook / Apps Script"
                    return@launch
                }

                _isTestingConnection.value = true
                _testResult.value = "Conectando con el servidor..."
                val (success, message) = repository.testCloudConnection(url)
                _isTestingConnection.value = false
                _testResult.value = if (success) "✓ $message" else "✗ $message"
            }
        }
    }

    // Control del Modal de Guía
    fun openGuideDialog() {
        _showGuideDialog.value = true
    }

    fun closeGuideDialog() {
        _showGuideDialog.value = false
    }

    // Wizard de Instalación Blindada
    fun openInstallationDialog() {
        _showInstallationDialog.value = true
    }

    fun closeInstallationDialog() {
        _showInstallationDialog.value = false
    }

    // Login Administrador
    fun openAdminLogin(onSuccess: (() -> Unit)? = null) {
        // Only one pending action is kept; opening the login again replaces the earlier action.
        pendingAdminAction = onSuccess
        _showAdminLoginDialog.value = true
    }

    fun closeAdminLogin() {
        _showAdminLoginDialog.value = false
        // Closing the login without success drops the deferred action, so the guarded operation
        // does not run later.
        pendingAdminAction = null
    }

    fun verifyAdminPin(pin: String): Boolean {
        if (adminAuthManager.verifyAndUnlock(pin)) {
            _showAdminLoginDialog.value = false
            viewModelScope.launch {
                _userMessage.emit("Sesión de supervisor iniciada")
            }
            // Ejecutar la opción pendiente tras login exitoso
            val action = pendingAdminAction
            // The field is cleared before invoking, so the action runs at most once even if it
            // opens the login again.
            pendingAdminAction = null
            action?.invoke()
            return true
        }
        // A wrong PIN leaves the dialog open and keeps the pending action for the next attempt.
        return false
    }

    fun logoutAdmin() {
        // Locking also hides the admin panel, so a locked session cannot keep using an already
        // open panel.
        adminAuthManager.lockAdmin()
        _showAdminPanelDialog.value = false
        viewModelScope.launch {
            _userMessage.emit("Sesión Administrador cerrada. Modo Usuario activo.")
        }
    }

    // Panel de Control
    fun openAdminPanel() {
        if (!isAdminUnlocked.value) {
            openAdminLogin {
                _showAdminPanelDialog.value = true
            }
        } else {
            _showAdminPanelDialog.value = true
        }
    }

    fun closeAdminPanel() {
        _showAdminPanelDialog.value = false
    }

    fun toggleMaintenanceLock(): Boolean {
        // The new state is derived from the current flow value and returned right away, before the
        // message is posted.
        val newState = !isMaintenanceLocked.value
        adminAuthManager.setMaintenanceLock(newState)
        viewModelScope.launch {
            val msg = if (newState) {
                "🔒 Bloqueo Operativo ACTIVADO. Los usuarios no podrán registrar nuevas salidas."
            } else {
                "✓ Bloqueo Operativo DESACTIVADO. Sistema disponible para usuarios."
            }
            _userMessage.emit(msg)
        }
        return newState
    }

    fun changeAdminPin(oldPin: String, newPin: String): Pair<Boolean, String> {
        return adminAuthManager.changePin(oldPin, newPin)
    }

    // Mantenimiento y Depuración
    fun purgeSyncedRecords() {
        viewModelScope.launch {
            // Only the repository decides which rows count as synced and removes them; the count
            // it returns picks the message.
            val deletedCount = repository.purgeSynced()
            val msg = if (deletedCount > 0) {
                "Mantenimiento: Se eliminaron $deletedCount remitos ya respaldados en Google Sheets."
            } else {
                "No hay remitos sincronizados para depurar."
            }
            _userMessage.emit(msg)
        }
    }

    // Interceptores Seguros con Auto-Login
    fun requestEditRemito(remito: RemitoEntity) {
        // Each interceptor runs its action at once for an unlocked admin; otherwise the action
        // waits in pendingAdminAction until verifyAdminPin succeeds.
        if (isAdminUnlocked.value) {
            openEditRemitoForm(remito)
        } else {
            openAdminLogin {
                openEditRemitoForm(remito)
            }
        }
    }

    fun requestDeleteRemito(remito: RemitoEntity) {
        if (isAdminUnlocked.value) {
            deleteRemito(remito)
        } else {
            openAdminLogin {
                deleteRemito(remito)
            }
        }
    }

    fun requestOpenSettings() {
        if (isAdminUnlocked.value) {
            openSettingsDialog()
        } else {
            openAdminLogin {
                openSettingsDialog()
            }
        }
    }

    fun requestOpenGuide() {
        if (isAdminUnlocked.value) {
            openGuideDialog()
        } else {
            openAdminLogin {
                openGuideDialog()
            }
        }
    }

    fun toggleTheme() {
        // Same call as toggleDarkMode.
        userSessionManager.toggleTheme()
    }

    fun setThemeMode(mode: com.example.data.ThemeMode) {
        userSessionManager.setThemeMode(mode)
    }

    // Funciones expuestas de gestión de ubicación corporativa
    fun checkLocation() {
        companyLocationManager.checkLocation()
    }

    fun toggleGeofenceRestriction(enabled: Boolean) {
        companyLocationManager.setRestrictionEnabled(enabled)
        // The location is checked right after the setting changes, so the geofence status reflects
        // the new restriction without waiting for the five-minute loop.
        companyLocationManager.checkLocation()
    }

    fun shareRemitoPdf(remito: RemitoEntity) {
        viewModelScope.launch {
            val context = getApplication<Application>()
            // A blank user name is replaced by a fixed label so the PDF always carries a name.
            val user = currentUser.value.nombre.ifBlank { "SISTEM N.A.D." }
            RemitoPdfHelper.sharePdf(context, remito, user)
        }
    }

    // ── UI State ────────────────────────────────────────────────────────
    private val _currentPhotoUri = MutableStateFlow<Uri?>(null)
    val currentPhotoUri: StateFlow<Uri?> = _currentPhotoUri

    /**
     * Exposed as a public MutableStateFlow seeded with one assistant greeting, so anyone holding
     * the ViewModel can replace the conversation.
     */
    val chatMessages = MutableStateFlow<List<ChatMessage>>(listOf(
        ChatMessage(role = ChatMessageRole.ASSISTANT, text = "¡Hola! Soy Logistics Scanner AI, tu asistente de seguridad laboral. Puedo ayudarte a redactar el turno, firmar entregas o encontrar asignaciones con OCR. ¿En qué te ayudo hoy?")
    ))
    /**
     * Also public and mutable; nothing in this class changes its value.
     */
    val isAiChatLoading = MutableStateFlow(false)

    // OCR State Flow
    private val _inventoryOcrState = MutableStateFlow<ResultadoOCR?>(null)
    val inventoryOcrState: StateFlow<ResultadoOCR?> = _inventoryOcrState

    /** Prints a remito as a PDF, using the current user's name or a default one when it is blank. */
    fun printRemitoPdf(remito: RemitoEntity) {
        viewModelScope.launch {
            RemitoPdfHelper.printPdf(getApplication(), remito, currentUser.value.nombre.ifBlank { "EMPRESA EJEMPLO" })
        }
    }

    /** Sets the stock of an item to the given value, then syncs it to the cloud */
    fun updateInventoryItemStock(codigo: String, newStock: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // Sets an absolute stock, unlike updateInventoryStock's relative delta; the item is
            // then re-read so the synced copy matches the stored row.
            inventoryDao.findByBarcodeOrCode(codigo)?.let { inventoryDao.updateItem(it.copy(stockActual = newStock)) }
            // The confirmation is posted whether or not an item with that code was found.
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
            // Removal is local only; no cloud sync follows, unlike inserts and updates.
            inventoryDao.deleteItem(item)
            _userMessage.emit("Artículo '${item.nombre}' eliminado del inventario")
        }
    }

    /**
     * Performs no parsing: it always returns an error result with "—" placeholders and the raw
     * text placed in observaciones.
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

/**
 * The checkpoints the in-course list holds before any ronda starts: none, since iniciarRonda sets
 * the ronda's own checkpoints when it starts and finalizarRonda empties the list again.
 */
internal val ZONAS_RONDA_DEFAULT: List<CheckpointStatus> = emptyList()
