package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.RemitoEntity
import com.example.util.RemitoValidator
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    // --- CONTROL DE BLOQUEO OPERATIVO / MANTENIMIENTO ---
    val isMaintenanceLocked: StateFlow<Boolean>
    val isAdminUnlocked: StateFlow<Boolean>

    private val _showCameraForNewRemito: MutableStateFlow<Boolean>

    /**
     * With replay 0, a message emitted while nothing collects is lost and is not shown to later
     * collectors. The single extra buffer slot lets a quick emit go through without waiting on a
     * slow collector.
     */
    private val _userMessage = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)
    
    // --- CONTROL DEL FORMULARIO REACTIVO ---
    private val _formState = MutableStateFlow<RemitoFormState?>(null)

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
        // This replaces any form already in progress, including its photos.
        _formState.value = RemitoFormState(
            fecha = nowStr,
            motivoSalida = "Entrega de mercadería",
            validationMessage = "Complete los campos obligatorios antes de capturar la foto."
        )
        viewModelScope.launch {
            _userMessage.emit("⚠️ Complete los datos obligatorios del remito antes de capturar la foto")
        }
    }

    fun closeCameraForNewRemito() {
        _showCameraForNewRemito.value = false
    }

    private fun avisarTope() {
        viewModelScope.launch {
            _userMessage.emit("Cada remito admite hasta 10 fotos.")
        }
    }

    fun onPhotoCapturedForNewRemito(photoPath: String) {
        _showCameraForNewRemito.value = false
        // Garantiza que el formulario exista para vincular la foto a un remito válido
        val nowStr = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date())
        // When no form is open, a new one is created so the captured photo still has a remito to
        // attach to.
        val current = _formState.value ?: RemitoFormState(fecha = nowStr, motivoSalida = "Entrega de mercadería")
        // The photo is refused before appending, so at 10 photos it is dropped and a warning is
        // shown.
        if (current.fotosPaths.size >= 10) {
            avisarTope(); return
        }
        // Blank paths are dropped and duplicates collapse. For example, 4 photos plus an existing
        // path stay at 4. fotoPath still points to the new capture.
        val updated = (current.fotosPaths + photoPath)
            .filter { it.isNotBlank() }
            .distinct()
            .take(10)
        _formState.value = current.copy(fotoPath = photoPath, fotosPaths = updated)
        viewModelScope.launch { applyOcrSuggestion(updated) }
    }

    /** Agrega una foto al remito del formulario. Máx. 10 fotos. */
    fun addPhotoToForm(photoPath: String) {
        val ops = _formState.value?.fotosPaths?.size ?: 0
        if (ops >= 10) { avisarTope(); return }
        updateForm { current ->
            val nuevas = (current.fotosPaths + photoPath)
                .filter { it.isNotBlank() }
                .distinct()
                .take(10)
            current.copy(
                fotosPaths = nuevas,
                fotoPath = if (current.fotoPath.isBlank()) photoPath else current.fotoPath
            )
        }
        viewModelScope.launch { _userMessage.emit("✓ Foto agregada al remito") }
    }

    fun addMultiplePhotosToForm(photoPaths: List<String>) {
        val ops = _formState.value?.fotosPaths?.size ?: 0
        // The warning counts raw inputs, including duplicates, but the additions still go ahead.
        // For example, 8 stored plus 3 new keeps only the first 2 new distinct paths.
        if (ops + photoPaths.size > 10) {
            viewModelScope.launch {
                _userMessage.emit("Cada remito admite hasta 10 fotos: se agregaron solo las que entran.")
            }
        }
        updateForm { current ->
            val nuevas = (current.fotosPaths + photoPaths)
                .filter { it.isNotBlank() }
                .distinct()
                .take(10)
            current.copy(
                fotosPaths = nuevas,
                fotoPath = if (current.fotoPath.isBlank()) nuevas.firstOrNull() ?: "" else current.fotoPath
            )
        }
        viewModelScope.launch { _userMessage.emit("✓ ${photoPaths.size} fotos agregadas al remito") }
    }

    fun removePhotoFromForm(photoPath: String) {
        updateForm { current ->
            val nuevas = current.fotosPaths.filter { it != photoPath }
            // Removing the primary photo promotes the first remaining one, or leaves it empty when
            // none remain.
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
        _formState.value = RemitoFormState(
            isEditing = true,
            remitoId = remito.id,
            fecha = remito.fecha,
            nombre = remito.nombre,
            apellido = remito.apellido,
            patente = remito.patente,
            numeroRemito = remito.numeroRemito,
            motivoSalida = remito.motivoSalida,
            fotoPath = remito.fotoPath,
            fotosPaths = remito.photoList,
            isSynced = remito.isSynced,
            syncedTimestamp = remito.syncTimestamp,
            codigoBarras = remito.codigoBarras,
            itemInventario = remito.itemInventario
        )
    }

    fun closeForm() {
        _formState.value = null
    }

    fun updateForm(transform: (RemitoFormState) -> RemitoFormState) {
        // With no open form, every edit helper silently does nothing.
        val current = _formState.value ?: return
        var updated = transform(current)
        // Si la validación ya fue disparada, mantener el resumen de errores en vivo
        if (updated.validationTriggered) {
            val validation = RemitoValidator.validate(updated)
            updated = updated.copy(
                fieldErrors = validation.fieldErrors,
                validationMessage = if (validation.isValid) null else validation.summaryMessage
            )
        } else if (updated.fieldErrors.hasErrors) {
            // Una vez marcado un campo inválido se limpia su error al corregirlo
            val validation = RemitoValidator.validate(updated)
            updated = updated.copy(fieldErrors = validation.fieldErrors)
        }
        _formState.value = updated
    }

}
