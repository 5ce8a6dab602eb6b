package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.CloudSyncManager
import com.example.data.GuardiaTurnoDao
import com.example.data.GuardiaTurnoEntity
import com.example.data.RosterTurnoDao
import com.example.data.RosterTurnoEntity
import com.example.data.VisitanteDao
import com.example.data.VisitanteEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val visitanteDao: VisitanteDao = db.visitanteDao()
    private val guardiaTurnoDao: GuardiaTurnoDao = db.guardiaTurnoDao()
    private val rosterTurnoDao: RosterTurnoDao = db.rosterTurnoDao()
    val cloudSyncManager = CloudSyncManager(application)

    // Mensajes para el usuario
    private val _userMessage = MutableSharedFlow<String>()

    fun registrarSalidaVisitante(visitante: VisitanteEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // Minute precision, e.g. "14:05"; guard clock-out below also keeps seconds, e.g.
            // "14:05:09".
            val ts = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(java.util.Date())
            // The argument still holds the pre-exit values, so the synced copy is given the same
            // ts and "EGRESADO".
            visitanteDao.clockOutVisitante(visitante.id, ts)
            _userMessage.emit("✓ Salida asentada: ${visitante.nombreCompleto} ($ts hs)")
            
            // Sync of clocked-out visitante to the cloud
            cloudSyncManager.syncVisitante(visitante.copy(horaSalida = ts, estado = "EGRESADO"))
        }
    }

    // Estado para abrir diálogo de toma de servicio/clock-in biométrico
    private val _showGuardiaClockInDialog = MutableStateFlow(false)

    fun openGuardiaClockIn() {
        viewModelScope.launch {
            _userMessage.emit("Cámara activada para escaneo biométrico.")
        }
        // The flag is set at once; the message is emitted afterwards from the launched coroutine.
        _showGuardiaClockInDialog.value = true
    }

    fun closeGuardiaClockIn() {
        _showGuardiaClockInDialog.value = false
    }

    fun clockInGuardia(guardia: GuardiaTurnoEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // The synced copy takes the generated id, so the cloud record matches the local row.
            val id = guardiaTurnoDao.insert(guardia)
            // The dialog closes only after the insert has returned.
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
            cloudSyncManager.syncGuardiaTurno(guardia.copy(horaSalidaServicio = ts))
        }
    }

    fun asignarTurnoRoster(fecha: String, sector: String, turno: String, guardiaAsignado: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // One row per fecha, sector and turno: reassigning the same slot overwrites
            // guardiaAsignado instead of adding a row.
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
                aprobacionRoster = "PENDIENTE",
                timestampDecision = System.currentTimeMillis()
            )
            // insert returns the new row id, while update keeps the existing row's id, so the
            // synced copy always carries the id stored locally.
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
            registrarReemplazoRosterWork(roster, guardiaReemplazo, motivo, this@RemitoViewModel)
        }
    }

}
