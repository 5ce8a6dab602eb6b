package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AdminAuthManager
import com.example.data.RemitoEntity
import com.example.data.RemitoRepository
import com.example.data.ThemeMode
import com.example.data.UserProfile
import com.example.data.UserSessionManager
import com.example.util.CompanyLocationManager
import com.example.util.RemitoPdfHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    val cloudSyncManager = CloudSyncManager(application)
    internal val repository: RemitoRepository = RemitoRepository(application, cloudSyncManager)
    private val adminAuthManager = AdminAuthManager(application)
    private val userSessionManager = UserSessionManager(application)
    /**
     * Location work runs in viewModelScope and is cancelled when this ViewModel is cleared.
     */
    private val companyLocationManager = CompanyLocationManager(application, viewModelScope)

    val currentUser: StateFlow<UserProfile> = userSessionManager.currentUser
    val themeMode: StateFlow<ThemeMode> = userSessionManager.themeMode

    val isAdminUnlocked: StateFlow<Boolean> = adminAuthManager.isAdminUnlocked
    val isMaintenanceLocked: StateFlow<Boolean> = adminAuthManager.isMaintenanceLocked

    // Diálogos del Panel de Control
    private val _showAdminLoginDialog = MutableStateFlow(false)
    private val _showAdminPanelDialog = MutableStateFlow(false)
    /**
     * With no replay or buffer, an emit while nothing collects is dropped, so messages sent with
     * no screen listening are lost.
     */
    internal val _userMessage = MutableSharedFlow<String>()
    private val _showGuideDialog = MutableStateFlow(false)
    private val _showInstallationDialog = MutableStateFlow(false)
    internal val _cloudUrl = MutableStateFlow("")

    private val _isTestingConnection = MutableStateFlow(false)
    private val _testResult = MutableStateFlow<String?>(null)

    // Acción pendiente de ejecutar tras validación de PIN
    private var pendingAdminAction: (() -> Unit)? = null

    fun testConnection() {
        viewModelScope.launch {
            val url = _cloudUrl.value.trim()
            // Firestore ignores the typed URL, so an empty string is passed and no URL check
            // applies.
            val isFirestore = cloudSyncManager.getPrimaryCloudProvider() == "firestore"
            if (isFirestore) {
                _isTestingConnection.value = true
                _testResult.value = "Conectando con Firebase Firestore..."
                val (success, message) = repository.testCloudConnection("")
                _isTestingConnection.value = false
                // A ✓ or ✗ prefix marks the outcome, since the message text alone comes from the
                // repository.
                _testResult.value = if (success) "✓ $message" else "✗ $message"
            } else {
                val sheetsService = cloudSyncManager.getSheetsService()
                // In sheets_api mode the spreadsheet ID and API key are required instead of the
                // URL; other modes need a non-blank URL.
                if (sheetsService.getSyncMode() == "sheets_api") {
                    if (sheetsService.getSpreadsheetId().isBlank() || sheetsService.getFirebaseApiKey().isBlank()) {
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
        // This replaces any action still pending from an earlier login request; only the latest
        // one runs after a correct PIN.
        pendingAdminAction = onSuccess
        _showAdminLoginDialog.value = true
    }

    fun closeAdminLogin() {
        _showAdminLoginDialog.value = false
        // Dropping the action here means a cancelled login never runs it on a later successful
        // PIN.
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
            pendingAdminAction = null
            action?.invoke()
            return true
        }
        return false
    }

    fun logoutAdmin() {
        adminAuthManager.lockAdmin()
        _showAdminPanelDialog.value = false
        viewModelScope.launch {
            _userMessage.emit("Sesión Administrador cerrada. Modo Usuario activo.")
        }
    }

    // Panel de Control
    fun openAdminPanel() {
        // When locked, the panel opens only after a correct PIN, through the pending action.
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
        // The new state comes from the current value before it is written, so it is returned at
        // once while the message is sent later.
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
        // The location is checked again right away so the new restriction setting takes effect
        // without waiting for another check.
        companyLocationManager.checkLocation()
    }

    fun shareRemitoPdf(remito: RemitoEntity) {
        viewModelScope.launch {
            val context = getApplication<Application>()
            // A blank user name falls back to a fixed label so the PDF always names a sender.
            val user = currentUser.value.nombre.ifBlank { "SISTEM N.A.D." }
            RemitoPdfHelper.sharePdf(context, remito, user)
        }
    }
}
