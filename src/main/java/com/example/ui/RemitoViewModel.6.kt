package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.PdfRemitoDatabase
import com.example.data.RemitoEntity
import com.example.data.RemitoRepository
import com.example.data.RondaEntity
import com.example.data.RosterTurnoDao
import com.example.data.RosterTurnoEntity
import com.example.ui.components.CheckpointStatus
import com.example.ui.components.QrParsedRemito
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    // Core database
    private val db = PdfRemitoDatabase.getDatabase(application)
    private val repository: RemitoRepository = db.remitoRepository()
    private val rosterTurnoDao: RosterTurnoDao = db.rosterTurnoDao()
    internal val rondaEntityDao = db.rondaDao()

    private val _activeQrRemito = MutableStateFlow<QrParsedRemito?>(null)
    private val _showAdminPanelDialog = MutableStateFlow(false)
    private val _userMessage = MutableSharedFlow<String>()
    private val isAdminUnlocked: StateFlow<Boolean> = MutableStateFlow(false)

    fun sincronizarRosterDesdePanel() {
        viewModelScope.launch(Dispatchers.IO) {
            // A null result leaves the local roster untouched.
            val turnosPanel = cloudSyncManager.fetchRosterTurnosDelPanel() ?: return@launch
            // Insert shifts missing locally, update those whose assignment changed
            for (remoto in turnosPanel) {
                // Rows are matched on fecha, sector and turno. Only the four compared fields are
                // copied, so the local id and other columns are kept.
                val existente = rosterTurnoDao.findAsignacion(remoto.fecha, remoto.sector, remoto.turno)
                if (existente == null) {
                    rosterTurnoDao.insert(remoto)
                } else if (existente.guardiaAsignado != remoto.guardiaAsignado ||
                    existente.guardiaReemplazo != remoto.guardiaReemplazo ||
                    existente.motivoReemplazo != remoto.motivoReemplazo ||
                    existente.estado != remoto.estado
                ) {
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

    fun quitarReemplazoRoster(roster: RosterTurnoEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            rosterTurnoDao.update(roster.copy(guardiaReemplazo = null, motivoReemplazo = null))
        }
    }

    suspend fun guardarRotacionEntity(fecha: String, sector: String, turno: String, guardiaAsignado: String) {
        val existente = rosterTurnoDao.findAsignacion(fecha, sector, turno)
        // An existing row keeps its id and other fields. Every save resets estado to PENDIENTE and
        // refreshes timestamp.
        val actualizado = (existente ?: RosterTurnoEntity(
            fecha = fecha,
            sector = sector,
            turno = turno,
            guardiaAsignado = guardiaAsignado
        )).copy(
            guardiaAsignado = guardiaAsignado,
            estado = "PENDIENTE",
            timestamp = System.currentTimeMillis()
        )
        // A new row takes the id returned by insert, so the synced copy carries the stored row's
        // id.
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
        // An empty list would make the modulo by guardias.size divide by zero.
        if (guardias.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val formato = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val inicio = formato.parse(fechaInicio) ?: return@launch
            val fin = formato.parse(fechaFin) ?: return@launch
            val ciclo = diasTrabajo + diasDescanso
            // A zero-length cycle would make both the % and / below divide by zero.
            if (ciclo <= 0) return@launch
            val calendario = Calendar.getInstance().apply { time = inicio }
            var dia = 0
            // Each guard covers one work/rest cycle before rotating to the next
            while (!calendario.time.after(fin)) {
                // With diasTrabajo = 4 and diasDescanso = 2, the cycle is 6 days. Days 0–3 are
                // assigned and days 4–5 are skipped. Days 6–9 go to guardias[1], and the list
                // wraps around through the modulo.
                if (dia % ciclo < diasTrabajo) {
                    val guardia = guardias[(dia / ciclo) % guardias.size]
                    // Each day is saved and synced one after another. An existing assignment for
                    // that date is overwritten.
                    guardarRotacionEntity(formato.format(calendario.time), sector, turno, guardia)
                }
                calendario.add(Calendar.DAY_OF_MONTH, 1)
                dia++
            }
        }
    }

    fun iniciarRonda(
        sector: String = "Per\u00edmetro General y Puntos Cr\u00edticos",
        checkpointsIniciales: List<CheckpointStatus> = emptyList(),
        guardiaNombre: String = currentUser.value.nombre,
        tipoRonda: String = "COMPLETA"
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            rondaEntityDao.insert(
                RondaEntity(
                    sector = sector,
                    guardiaNombre = guardiaNombre,
                    tipoRonda = tipoRonda,
                    checkpoints = checkpointsIniciales
                )
            )
        }
    }

    fun finalizarRonda(ronda: RondaEntity? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null ronda does nothing.
            val objetivo = ronda ?: return@launch
            rondaEntityDao.update(objetivo.copy(estado = "FINALIZADA", fechaFin = dateStrFinalizacion()))
        }
    }

    private fun dateStrFinalizacion(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    fun openSupervisorPanel() {
        viewModelScope.launch {
            _userMessage.emit("Abriendo panel de Supervisor de Seguridad...")
        }
        // While locked, the dialog opens only after the login callback runs.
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
            val newId = repository.insert(remito, userName)
            _activeQrRemito.value = null
            // If nothing is collecting, a shared flow with no replay drops this message.
            _userMessage.emit("✓ Remito ${remito.numeroRemito} registrado desde código QR")
        }
    }
}
