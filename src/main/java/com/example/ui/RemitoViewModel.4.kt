package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CloudSyncManager
import com.example.data.GuardiaTurnoEntity
import com.example.data.InventoryItemEntity
import com.example.data.NovedadDao
import com.example.data.NovedadEntity
import com.example.data.PersonalMovementEntity
import com.example.data.PuntoControlEntity
import com.example.data.RemitoEntity
import com.example.data.RondaEntity
import com.example.data.RosterTurnoEntity
import com.example.data.VisitanteDao
import com.example.data.VisitanteEntity
import com.example.ui.components.CheckpointStatus
import com.example.ui.components.QrParsedRemito
import com.example.util.Contacto
import com.example.util.ContactosManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    // Datos de la ronda en curso usados para el envío en vivo del progreso.
    private var rondaLiveContext: RondaLiveContext? = null

    private val _showVisitanteFormDialog = MutableStateFlow(false)

    private val _activeQrRemito = MutableStateFlow<QrParsedRemito?>(null)

    private val _photoZoomState = MutableStateFlow<Pair<List<String>, Int>?>(null)

    // --- Eventos de mensajes efímeros ---
    private val _userMessage = MutableSharedFlow<String>()

    // --- Progreso en vivo de los checkpoints de la ronda activa ---
    private val _puntosVerificadosEnVivo = MutableStateFlow(0)

    private val _checkpointsEnCurso = MutableStateFlow<List<CheckpointStatus>>(emptyList())

    private val _alertaSeguridadEvento = MutableSharedFlow<String>()

    /**
     * This cast throws if the Application is not BodegaRemitoApp.
     */
    private val contactosManager: ContactosManager = (application as BodegaRemitoApp).contactosManager

    private val novedadDao: NovedadDao = db.novedadDao()

    // DAO de visitantes (ingresos/egresos externos)
    private val visitanteDao: VisitanteDao = db.visitanteDao()

    /**
     * WhileSubscribed(5000) keeps the query alive for 5 s after the last collector leaves, so a
     * quick resubscribe reuses it without restarting the query.
     */
    val rawRemitos: StateFlow<List<RemitoEntity>> = remitoRepository.allRemitos.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * flatMapLatest cancels the previous personals query whenever the remito list changes, so only
     * the query for the newest id set keeps emitting.
     */
    val allPersonalMovements: StateFlow<List<PersonalMovementEntity>> =
        rawRemitos
            .flatMapLatest { pepsData ->
                remitoRepository.getAllFlattenedPersonals(pepsData.map { it.id })
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = emptyList()
            )

    val allNovedades: StateFlow<List<NovedadEntity>> = novedadRepository.allNovedades.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    val allInventoryItems: StateFlow<List<InventoryItemEntity>> = remitoRepository.allInventoryItems
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // --- Control de Visitantes e Ingresos Externos ---
    // Flujo con el historial completo.
    val allVisitantes: StateFlow<List<VisitanteEntity>> = visitanteDao.getAll()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )


    // Visitantes actualmente en obra.
    val activeVisitantes: StateFlow<List<VisitanteEntity>> = visitanteDao.getActivosEnObra()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    val allRondas: StateFlow<List<RondaEntity>> = rondaDao.getAllRondas()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // Ronda actualmente en curso (si existe).
    val activeRonda: StateFlow<RondaEntity?> = rondaDao.getActiveRondas()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )
        .let { activeFlow ->
            val result = MutableStateFlow<RondaEntity?>(null)
            // Collecting here keeps the stateIn above subscribed for the whole ViewModel lifetime,
            // so its 5-second stop never applies and this value stays current even with no UI
            // observers.
            viewModelScope.launch {
                // Only the first active ronda is exposed, and it becomes null when the list is
                // empty.
                activeFlow.collect { list ->
                    result.value = list.firstOrNull()
                }
            }
            result
        }

    // Catálogo de puntos de control.
    val allPuntosControl: StateFlow<List<PuntoControlEntity>> = puntoControlDao.getPuntosControlForActiveRonda()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // --- Control de Guardias: Gestión de turnos y registro in-situ ---
    // Guardias con turno en curso.
    val activeGuardias: StateFlow<List<GuardiaTurnoEntity>> = guardiaTurnoDao.getActiveTurnos()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // Todos los turnos de guardia cargados.
    val allGuardias: StateFlow<List<GuardiaTurnoEntity>> = guardiaTurnoDao.getAllTurnos()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // Planificación de turnos.
    val rosterTurnos: StateFlow<List<RosterTurnoEntity>> = rosterTurnoDao.getAllTurnos()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    fun registrarAlertaSeguridadGuardia(motivo: String) {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // Both date and time use the device's default locale and time zone.
            val fecha = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                .format(java.util.Date())
            val hora = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
                .format(java.util.Date())
            // The guard name is read once, so the title, the description and the author all carry
            // the same name.
            val guardia = currentUser.value.nombre
            val novedad = NovedadEntity(
                fecha = fecha,
                hora = hora,
                categoria = "Incidencia",
                titulo = "🆘 ALERTA DE SEGURIDAD DEL GUARDIA",
                descripcion = "$motivo. Guardia: $guardia.",
                autor = guardia,
                nivelUrgencia = "URGENTE"
            )
            // The row is inserted before the sync is scheduled so that the immediate sync can pick
            // it up.
            novedadDao.insertNovedad(novedad)
            com.example.data.SyncWorkScheduler.scheduleImmediateSync(
                getApplication<Application>()
            )
            // A MutableSharedFlow with no replay drops these events when nobody is collecting, and
            // emit suspends until current collectors take them.
            _userMessage.emit("🆘 Alerta de seguridad disparada y enviada al panel")
            _alertaSeguridadEvento.emit("$motivo (guardia: $guardia)")
        }
    }

    fun restaurarCheckpointsSiVacio(checkpoints: List<CheckpointStatus>) {
        // This only seeds an empty list, so a later call cannot overwrite progress already in
        // memory, and an empty input never clears it.
        if (_checkpointsEnCurso.value.isEmpty() && checkpoints.isNotEmpty()) {
            _checkpointsEnCurso.value = checkpoints
        }
    }

    fun actualizarPuntosVerificadosEnVivo(cantidad: Int) {
        _puntosVerificadosEnVivo.value = cantidad
        // Avisa al servicio de tracking de la nueva cantidad de puntos verificados.
        com.example.util.RondaGpsService.actualizarVerificados(getApplication<Application>(), cantidad)
        // Envía el progreso en vivo a la nube, usando la posición actual o la de inicio.
        val ctx = rondaLiveContext ?: return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            val location = companyLocationManager.status.value
            // If there is no current fix, the position where the ronda started is sent instead.
            val lat = location.currentLat ?: ctx.latInicio
            val lng = location.currentLng ?: ctx.lngInicio
            cloudSyncManager.syncRondaLive(
                rondaId = ctx.rondaId,
                guardia = ctx.guardia,
                sector = ctx.sector,
                estado = "EN_CURSO",
                lat = lat,
                lng = lng,
                horaInicio = ctx.horaInicio,
                puntosVerificados = cantidad,
                puntosTotal = ctx.totalPuntos
            )
        }
    }

    /**
     * Property initializers run top to bottom, so this must stay above the properties below that
     * read from it.
     */
    val cloudSyncManager: CloudSyncManager = (application as BodegaRemitoApp).cloudSyncManager

    val showInstallationDialog: StateFlow<Boolean> = cloudSyncManager.showInstallationDialog

    // Estados de la URL de la nube
    val cloudUrl: StateFlow<String> = cloudSyncManager.cloudUrl
    val isTestingConnection: StateFlow<Boolean> = cloudSyncManager.isTestingConnection
    val testResult: StateFlow<String> = cloudSyncManager.testResult

    // Estado de Conectividad en vivo
    val isOnline: StateFlow<Boolean> = cloudSyncManager.isOnline

    val contactos: StateFlow<List<Contacto>>
        get() = contactosManager.contactos

    // Compute statistics
    val pendingCount: StateFlow<Int> = remitoRepository.pendingCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * The count is recomputed on every list emission and starts at 0 until the first list arrives.
     */
    val totalCount: StateFlow<Int> = allRemitos.map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    fun openPhotoZoom(images: List<String>, initialIndex: Int = 0) {
        if (images.isNotEmpty()) {
            // coerceIn(0, -1) would throw on an empty list, which the check above prevents. For
            // example, 3 images with index 5 open at index 2, and index -1 opens at 0.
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
            // insert returns the generated row id, and the copy below sends that id because the
            // incoming entity may still carry its default id.
            val newId = visitanteDao.insert(visitante)
            // The form only closes after the insert succeeds. If the insert throws, the dialog
            // stays open.
            _showVisitanteFormDialog.value = false
            _userMessage.emit("✓ Ingreso externo registrado: ${visitante.nombreCompleto} (${visitante.empresaOContratista})")
            cloudSyncManager.syncVisitante(visitante.copy(id = newId))
        }
    }

    companion object
}
