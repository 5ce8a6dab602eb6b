package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.RemitoEntity
import com.example.data.RemitoRepository
import com.example.data.SyncWorkScheduler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = RemitoRepository(application)

    // All remitos as stored locally
    private val rawRemitos: StateFlow<List<RemitoEntity>> =
        repository.allRemitos.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Sync in progress flag
    private val _isSyncing = MutableStateFlow(false)

    // User messages (Toasts/Feedback)
    private val _userMessage = MutableSharedFlow<String>()

    // Dialog visibility state
    private val _showSettingsDialog = MutableStateFlow(false)

    // Temp field for dialog inputs
    private val _cloudUrl = MutableStateFlow(repository.getCloudUrl())

    fun deleteRemito(remito: RemitoEntity) {
        viewModelScope.launch {
            repository.delete(remito)
            val current = _selectedRemito.value
            // Clear the selection only when the deleted remito is the one shown, so details never
            // point at a removed row.
            if (current != null && current.id == remito.id) _selectedRemito.value = null
            _userMessage.emit("Remito eliminado")
        }
    }

    /** Drena la cola de sync ahora (o al volver la red). */
    fun syncAllPending() {
        viewModelScope.launch {
            // Modo Google Sheets: subida manual de lo pendiente.
            if (cloudSyncManager.usaSheetsExplicito()) {
                val provider = cloudSyncManager.getPrimaryCloudProvider()
                // The Firestore provider takes over the whole sync in its own coroutine; return so
                // the Sheets upload below never also runs.
                if (provider == "firestore") {
                    syncWithFirestoreCentral()
                    return@launch
                }
                val sheets = cloudSyncManager.sheetsService
                // Credentials count as present with either the API trio (sheets_api mode,
                // spreadsheet id and key) or any non-blank cloud URL.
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
                // Four outcomes: all ok, partial, all failed, or nothing pending (0 and 0).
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

    // Selected details remito
    private val _selectedRemito = MutableStateFlow<RemitoEntity?>(null)

    // Connection test result
    private val _testResult = MutableStateFlow<String?>(null)

    fun syncSingle(remito: RemitoEntity) {
        viewModelScope.launch {
            _isSyncing.value = true
            val user = currentUser.value.nombre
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
            
            val triple = repository.syncWithFirestoreCentral(user)
            _isSyncing.value = false
            
            // The Triple holds uploaded, errors, downloaded. For example, (2, 1, 0) gives "✓
            // Firestore Central: 2 subidos (1 errores)".
            val stats = triple
            val builder = StringBuilder()
            builder.append("✓ Firestore Central: ")
            if (stats.first > 0) builder.append("${stats.first} subidos ")
            if (stats.third > 0) builder.append("${stats.third} descargados ")
            if (stats.second > 0) builder.append("(${stats.second} errores) ")
            if (stats.first == 0 && stats.third == 0 && stats.second == 0) builder.append("Todo al día y sincronizado")
            // Trim drops the trailing space that each appended part leaves.
            _userMessage.emit(builder.toString().trim())
        }
    }

    fun exportCsv() {
        val list = rawRemitos.value
        if (list.isEmpty()) {
            // A MutableSharedFlow with no replay needs a coroutine to emit, and the message is
            // dropped if nothing is collecting.
            viewModelScope.launch {
                _userMessage.emit("No hay remitos para exportar")
            }
            return
        }
        repository.exportAndShareCsv(list)
    }

    fun openSettingsDialog() {
        // Reload the saved URL and clear the last test result, so the dialog opens with the
        // persisted values.
        _cloudUrl.value = repository.getCloudUrl()
        _testResult.value = null
        _showSettingsDialog.value = true
    }

    fun closeSettingsDialog() {
        _showSettingsDialog.value = false
    }

    fun updateCloudUrl(newUrl: String) {
        _cloudUrl.value = newUrl
        // Every edit is saved at once, with no separate confirm step.
        repository.saveCloudUrl(newUrl)
    }
}
