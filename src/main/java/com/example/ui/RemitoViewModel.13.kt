package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.InventoryItemDao
import com.example.data.RemitoEntity
import com.example.data.RemitoRepository
import com.example.util.NetworkUtils
import com.example.util.RemitoValidator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RemitoViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getDatabase(application)
    private val repository = RemitoRepository(
        database.remitoDao(),
        database.crmSyncQueueDao(),
        database.switchItemDao(),
        database.analyticsDao()
    )
    private val inventoryDao: InventoryItemDao = database.inventoryItemDao()

    val isOnline: StateFlow<Boolean> = NetworkUtils.observeNetworkStatus(application)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = NetworkUtils.isNetworkAvailable(application)
        )

    private val _isSavingRemito = MutableStateFlow(false)
    private val _savingProgressMessage = MutableStateFlow<String?>(null)
    private val _userMessage = MutableSharedFlow<String>()
    private val _formState = MutableStateFlow<RemitoFormState?>(null)
    private val _selectedRemito = MutableStateFlow<RemitoEntity?>(null)

    fun saveRemito() {
        val current = _formState.value ?: return
        
        // ── Validación de Campos Obligatorios ──────────────────────────────────────
        val validationResult = RemitoValidator.validate(current)
        // On failure the form is kept with its errors shown and nothing is written.
        if (!validationResult.isValid) {
            _formState.value = current.copy(
                errorMessage = "No se puede guardar el remito: faltan campos obligatorios (${validationResult.missingFields.joinToString(", ")})",
                fieldErrors = validationResult.fieldErrors,
                showErrors = true
            )
            // emit suspends, so it needs a coroutine here.
            viewModelScope.launch {
                _userMessage.emit("⚠️ Complete los campos obligatorios para guardar el remito")
            }
            return
        }

        viewModelScope.launch {
            _isSavingRemito.value = true
            // Online state is read once, so the progress and result messages describe the network
            // as it was when saving began, even if it changes midway.
            val online = isOnline.value

            // ── Paso 1: Mostrar progreso de progresión local ──────────────────
            _savingProgressMessage.value = "1/2 Guardando localmente en base de datos interna..."
            delay(200)

            try {
                val photosList = current.allPhotos
                // The first photo takes precedence over fotoPath, which is used only when the list
                // is empty.
                val finalFotoPath = photosList.firstOrNull() ?: current.fotoPath
                // A blank date becomes the current time at minute precision.
                val dateToSave = current.fecha.ifBlank { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date()) }
                val cleanName = current.nombre.trim()
                val cleanApellido = current.apellido.trim()
                val cleanPatente = current.patente.trim().uppercase()
                val cleanNumRemito = current.numeroRemito.trim()
                val cleanMotivo = current.motivoSalida.trim().ifBlank { "Entrega de mercadería" }
                // Photos are stored as one string, e.g. ["a.jpg", "b.jpg"] becomes
                // "a.jpg|||b.jpg"; an empty list gives "".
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
                    codigoBarras = current.codigoBarras,
                    itemInventario = current.itemInventario,
                    allPhotos = combinedPhotos
                )

                // ── Paso 2: Mostrar progreso de sincronización remota ──────────────
                _savingProgressMessage.value = if (online) {
                    "2/2 Sincronizando remito con la Nube..."
                } else {
                    "Modo Offline: Guardado seguro en almacenamiento local"
                }

                if (current.isEditing) {
                    repository.update(remito, currentUser.value.nombre)
                    _userMessage.emit(if (online) "✓ Remito actualizado y sincronizado en la Nube" else "✓ Remito actualizado localmente (Modo Offline - Pendiente sincronización)")
                } else {
                    repository.insert(remito, currentUser.value.nombre)
                    // Descontar stock de inventario automáticamente al crear el remito si tiene código de barras
                    if (remito.codigoBarras.isNotBlank()) {
                        // Stock drops by one only when a new remito with a barcode is created.
                        // Edits never touch stock, so re-saving does not decrement it twice. If
                        // this throws, the insert above has already run.
                        inventoryDao.updateStock(remito.codigoBarras, -1)
                    }
                    _userMessage.emit(if (online) "✓ Remito guardado localmente y sincronizado en la Nube" else "✓ Remito guardado en SQLite local (Modo Offline - Se sincronizará al conectar)")
                }

                delay(150)
                _formState.value = null
                // Only a selected remito with the same id is replaced, so a detail view shows the
                // values just saved.
                _selectedRemito.value?.let { sel ->
                    if (sel.id == remito.id) _selectedRemito.value = remito
                }
            } catch (e: Exception) {
                _userMessage.emit("⚠️ Error al guardar: ${e.message}")
            } finally {
                // Runs on success and failure, so the saving indicator and progress message are
                // always cleared.
                _isSavingRemito.value = false
                _savingProgressMessage.value = null
            }
        }
    }
}
