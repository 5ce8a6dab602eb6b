package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CloudSyncManager
import com.example.data.NovedadDao
import com.example.data.NovedadEntity
import com.example.data.PersonalMovementDao
import com.example.data.PersonalMovementEntity
import com.example.data.SyncWorkScheduler
import com.example.data.UserProfile
import com.example.data.UserSessionManager
import com.example.data.VideoNovedadWorker
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Every save stores locally first, then syncs at once or defers to background sync.
 */
class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    private val database = RemitoDatabase.getDatabase(application)
    private val userSessionManager = UserSessionManager(application)
    /**
     * Holds the logged user as read once, when the ViewModel is created.
     */
    private val currentUser: StateFlow<UserProfile> = MutableStateFlow(userSessionManager.getLoggedUser())
    private val personalDao: PersonalMovementDao = database.personalMovementDao()
    private val novedadDao: NovedadDao = database.novedadDao()
    val cloudSyncManager = CloudSyncManager(application)

    val isOnline: StateFlow<Boolean> = NetworkUtils.observarConexion(application)

    private val _showPersonalFormDialog = MutableStateFlow(false)
    private val _personalFormTipo = MutableStateFlow("ENTRADA")
    private val _personalFormIsControlExterno = MutableStateFlow(false)

    private val _showNovedadFormDialog = MutableStateFlow(false)

    // One-shot messages shown to the user
    private val _userMessage = MutableSharedFlow<String>()

    fun updateCurrentUserTurno(newTurno: String) {
        userSessionManager.updateTurnoForCurrentUser(newTurno)
        viewModelScope.launch {
            // With no replay or buffer, a message emitted while nothing collects is dropped.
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
            val id = personalDao.insertMovement(movement)
            // The dialog closes only after the insert has finished.
            _showPersonalFormDialog.value = false
            
            // Sync right away when possible, otherwise leave it to the background sync
            if (!isOnline.value || !cloudSyncManager.autoSyncEnabled) {
                SyncWorkScheduler.scheduleImmediateSync(getApplication())
            } else {
                // The DAO returns the generated row id, which the passed entity does not carry, so
                // a copy with that id is what gets synced and marked.
                val inserted = movement.copy(id = id)
                val success = cloudSyncManager.syncPersonalMovement(inserted)
                if (success) {
                    personalDao.markAsSynced(id, System.currentTimeMillis())
                } else {
                    // A failed sync leaves the row unmarked, so the scheduled sync retries it.
                    SyncWorkScheduler.scheduleImmediateSync(getApplication())
                }
            }
            
            // Shown whatever the sync result, since the record is already stored locally.
            _userMessage.emit("Movimiento de personal registrado (${movement.tipo})")
        }
    }

    fun deletePersonalMovement(movement: PersonalMovementEntity) {
        viewModelScope.launch {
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
                // The worker gets the copy carrying the stored row id, and is queued before any
                // sync attempt.
                VideoNovedadWorker.encolar(getApplication(), novedad.copy(id = id), false)
            }

            // Sync right away when possible, otherwise leave it to the background sync
            if (!isOnline.value || !cloudSyncManager.autoSyncEnabled) {
                SyncWorkScheduler.scheduleImmediateSync(getApplication())
            } else {
                // The DAO returns the generated row id, which the passed entity does not carry, so
                // a copy with that id is what gets synced and marked.
                val inserted = novedad.copy(id = id)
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
            novedadDao.deleteNovedad(novedad)
            _userMessage.emit("Novedad eliminada")
        }
    }

}
