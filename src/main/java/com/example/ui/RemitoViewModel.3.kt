package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AdminAuthManager
import com.example.data.CloudSyncManager
import com.example.data.InventoryItemEntity
import com.example.data.RemitoEntity
import com.example.data.ThemeMode
import com.example.data.UserProfile
import com.example.data.UserSessionManager
import com.example.ui.components.CheckpointStatus
import com.example.ui.components.QrParsedRemito
import com.example.util.CompanyLocationManager
import com.example.util.ContactosManager
import com.example.util.FallDetectionManager
import com.example.util.GeofenceStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    // ═════════════════════════════════════════════════════════════
    //  ESTADOS DE UI PARA DIÁLOGOS DE OPERACIONES
    // ═════════════════════════════════════════════════════════════
    val showBarcodeScanner: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)
    val scannerTargetContext: StateFlow<ScannerTargetContext> = MutableStateFlow<ScannerTargetContext>(ScannerTargetContext.NONE)
    val activeScannedItem: StateFlow<InventoryItemEntity?> = MutableStateFlow<InventoryItemEntity?>(null)
    val activeTab: StateFlow<AppTab> = MutableStateFlow<AppTab>(AppTab.HOME)
    val showUserSelectionDialog: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)
    val showPersonalFormDialog: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)
    val personalFormTipo: StateFlow<String> = MutableStateFlow<String>("") 
    val personalFormIsControlExterno: StateFlow<Boolean> = MutableStateFlow<Boolean>(false) 
    val showNovedadFormDialog: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)
    val showVisitanteFormDialog: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)
    val showGuardiaClockInDialog: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)
    val activeQrRemito: StateFlow<QrParsedRemito?> = MutableStateFlow<QrParsedRemito?>(null)
    val photoZoomState: StateFlow<Pair<List<String>, Int>?> = MutableStateFlow<Pair<List<String>, Int>?>(null)
    val showInventoryFormDialog: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)
    val editingInventoryItem: StateFlow<InventoryItemEntity?> = MutableStateFlow<InventoryItemEntity?>(null)
    val showCameraForNewRemito: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)

    // ═════════════════════════════════════════════════════════════
    //  ESTADOS AVANZADOS: PANEL ADMIN Y DETENIDO POR MANTENIMIENTO 🛡️
    // ═════════════════════════════════════════════════════════════
    val showAdminLoginDialog: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)
    val showAdminPanelDialog: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)

    val searchQuery: StateFlow<String> = MutableStateFlow("")
    val activeFilter: StateFlow<RemitoFilter> = MutableStateFlow(RemitoFilter.ALL)

    // Estado de carga para sincronización de datos
    val isSyncing: StateFlow<Boolean> = MutableStateFlow(false)
    val isSavingRemito: StateFlow<Boolean> = MutableStateFlow(false)
    val savingProgressMessage: StateFlow<String> = MutableStateFlow("")
    val userMessage: SharedFlow<String> = MutableSharedFlow<String>()

    // Estado para formulario de alta/edición de remito
    val formState: StateFlow<RemitoFormState> = MutableStateFlow(RemitoFormState())

    // Seleccionado para visualizar detalles / editar
    val selectedRemito: StateFlow<RemitoEntity?> = MutableStateFlow<RemitoEntity?>(null)
    val showSettingsDialog: StateFlow<Boolean> = MutableStateFlow(false)
    val showGuideDialog: StateFlow<Boolean> = MutableStateFlow(false)

    // ═════════════════════════════════════════════════════════════
    //  MOTOR DE RONDA DE PUNTOS DE CONTROL (CHECKPOINTS) 🛡️
    // ═════════════════════════════════════════════════════════════
    
    fun marcarCheckpoint(index: Int, horaInicioRonda: String) {
        val listaActual = _checkpointsEnCurso.value
        // An index outside the list is ignored with no change or message.
        val punto = listaActual.getOrNull(index) ?: return
        // Formatting to HH:mm:ss and parsing back at 94 puts "now" on the same day base as the
        // parsed visit times; raw Date() would carry today's date and inflate the difference.
        val ahoraStr = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())

        val nuevoPunto = if (!punto.visitado) {
            // ─── Calcular DEMORA ───────────────────────────────────────────────
            // Base de tiempo: el último punto marcado visitado; si no hay, la hora de inicio.
            fun parseHora(str: String): Date? {
                return try {
                    val fmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                    fmt.parse(str)
                } catch (_: Throwable) { null }
            }
            val ahoraDate = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(ahoraStr)
            // Último visitado con hora no vacía
            val ultimoVisitado = listaActual
                .filter { it.visitado && it.horaVisita.isNotBlank() }
                .mapNotNull { parseHora(it.horaVisita) }
                .maxOrNull()
            // The latest visit time is the base because of maxOrNull, not list order. If the start
            // time also fails to parse, the delay is 0.
            val basetTiempo = ultimoVisitado ?: parseHora(horaInicioRonda)
            // Example: base 10:00:00, now 10:05:30 gives 330 s. Past midnight the difference goes
            // negative and is clamped to 0.
            val demoraS = if (ahoraDate != null && basetTiempo != null) {
                ((ahoraDate.time - basetTiempo.time) / 1000L).toInt().coerceAtLeast(0)
            } else 0

            punto.copy(
                visitado   = true,
                horaVisita = ahoraStr,
                demoraSegundos = demoraS
            )
        } else {
            // Desmarcar
            punto.copy(visitado = false, horaVisita = "", demoraSegundos = -1)
        }

        // A new list is assigned because StateFlow only emits on a value that is not equal, so
        // changing the old list in place would not notify collectors.
        val nuevaLista = listaActual.toMutableList()
        nuevaLista[index] = nuevoPunto
        _checkpointsEnCurso.value = nuevaLista

        // ─── SINCRONIZAR CONTADOR EN VIVO ──────────────────────────────────────
        val visitados = _checkpointsEnCurso.value.count { it.visitado }
        actualizarPuntosVerificadosEnVivo(visitados)
    }

    // ─── MONITOREO TRABAJO SOLITARIO (LONE WORKER) ─────────────────────────────
    
    fun confirmarEstoyBien() {
        _checkInPendiente.value = false
    }

    internal fun iniciarMonitoreoSeguridad() {
        // Cancelling first keeps repeated calls from stacking parallel check-in loops.
        loneWorkerCheckInJob?.cancel()
        loneWorkerCheckInJob = viewModelScope.launch {
            // Each cycle lasts 17 minutes: 15 of waiting and 2 of grace. Confirming only clears
            // the flag; it does not restart the 15-minute wait.
            while (true) {
                // Lapso de 15 minutos (900,000 ms) antes de mostrar el diálogo
                delay(15 * 60 * 1000L)
                _checkInPendiente.value = true
                
                // Tiempo de gracia de 2 minutos (120,000 ms) para reaccionar
                delay(2 * 60 * 1000L)
                
                if (_checkInPendiente.value) {
                    // Si el guardia no respondió tras 2 minutos, disparamos alerta
                    _checkInPendiente.value = false
                    registrarAlertaSeguridadGuardia("Sin confirmación de check-in periódico (posible incapacitación silenciosa)")
                }
            }
        }

        // Iniciar detector de caídas basado en acelerómetro
        if (fallDetectionManager == null) {
            // Created once and reused by later starts; stopping only calls detener().
            fallDetectionManager = FallDetectionManager(getApplication<android.app.Application>()) {
                // Si se confirma caída, insertamos log de evento crítico y alertamos
                viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                    this@RemitoViewModel.registrarAlertaSeguridadGuardia("🚨 ALERTA: Caída bruscaconfirmada del dispositivo (emergencia médica potencial)")
                }
            }
        }
        fallDetectionManager?.iniciar()
    }

    internal fun detenerMonitoreoSeguridad() {
        loneWorkerCheckInJob?.cancel()
        loneWorkerCheckInJob = null
        // Clearing the flag here keeps a pending check-in dialog from staying on screen after
        // monitoring stops.
        _checkInPendiente.value = false
        fallDetectionManager?.detener()
    }

    // ─── ESTADOS DE ADMINISTRADOR Y SINCRONIZACIÓN EN LA NUBE ──────────────────
    val adminAuthManager = AdminAuthManager(application)
    /**
     * Holds isUnlocked as read at construction; later changes in adminAuthManager are not
     * reflected here.
     */
    val isAdminUnlocked: StateFlow<Boolean> = MutableStateFlow(adminAuthManager.isUnlocked)
    
    // ESTADO GLOBAL DE MANTENIMIENTO (Puerta del panel administrador)
    val isMaintenanceLocked: StateFlow<Boolean> = MutableStateFlow(true)
    
    // Gestor de Sesión del Usuario / Perfil dinámico
    val userSessionManager = UserSessionManager(application)
    val currentUser = userSessionManager.userFlow
    val emailPrincipal = userSessionManager.emailPrincipalFlow
    val themeMode = userSessionManager.themeModeFlow
    val companyLocationManager = CompanyLocationManager(application)
    val geofenceStatus = companyLocationManager.isInsideCompany
    val contactosManager = ContactosManager(application)
    val cloudSyncManager = CloudSyncManager(application)

    // ─── ESTADOS DE LA RONDA DE AUXILIARES ─────────────────────────────────────
    // Lista dinámica de checkpoints del turno en curso.
    internal val _checkpointsEnCurso = MutableStateFlow<List<CheckpointStatus>>(ZONAS_RONDA_DEFAULT.map { it.copy() })
    val checkpointsEnCurso: StateFlow<List<CheckpointStatus>> = _checkpointsEnCurso.asStateFlow()

    // ─── SEGURIDAD TRABAJO SOLITARIO (SOLO YO / LONE WORKER) ───────────────────
    private val _checkInPendiente = MutableStateFlow<Boolean>(false)
    val checkInPendiente: StateFlow<Boolean> = _checkInPendiente.asStateFlow()
    private var loneWorkerCheckInJob: kotlinx.coroutines.Job? = null
    private var fallDetectionManager: FallDetectionManager? = null

    // Canal de eventos de alerta de seguridad
    val alertaSeguridadEvento: SharedFlow<String> = MutableSharedFlow<String>()

    // Canal para disparar la solicitud de permisos de ubicación desde el ViewModel a la Activity
    val pedirPermisoUbicacion: SharedFlow<Unit> = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)

    companion object

    }
