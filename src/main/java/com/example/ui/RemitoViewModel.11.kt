package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.PersonalMovementDao
import com.example.data.PersonalMovementEntity
import com.example.data.RemitoEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RemitoViewModel(
    application: Application,
    private val personalDao: PersonalMovementDao
) : AndroidViewModel(application) {

    private val database = SuiteDatabase.masterLegalStorage
    private val dao = database.remitoDao()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _activeFilter = MutableStateFlow(RemitoFilter.ALL)
    val activeFilter: StateFlow<RemitoFilter> = _activeFilter.asStateFlow()

    /**
     * No replay. A message emitted while nothing collects is lost.
     */
    private val _userMessage = MutableSharedFlow<String>()

    private val _formState = MutableStateFlow(RemitoFormState())

    private val _selectedRemito = MutableStateFlow<RemitoEntity?>(null)

    private val isAdminUnlocked: StateFlow<Boolean> = MutableStateFlow(false)

    private val isMaintenanceLocked: StateFlow<Boolean> = MutableStateFlow(false)

    // FILTRADO ASÍNCRONO CON DEBOUNCE (Para no congelar la aplicación al teclear)
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val filteredRemitos: StateFlow<List<RemitoEntity>> = _searchQuery.debounce(350)
        .flatMapLatest { query ->
            combine(
                dao.getAllRemitosNewestFirst(),
                _activeFilter
            ) { allList, filter ->
                allList.filter { remito ->
                    val matchesType = when (filter) {
                        // Only the query is debounced. A filter change reaches the combine at
                        // once, while a new query restarts the DAO collection after 350 ms.
                        RemitoFilter.ALL -> true
                        // Exact, case-sensitive match on kind.
                        RemitoFilter.EGRESO -> remito.kind == "EGRESO"
                        RemitoFilter.RETIRO -> remito.kind == "RETIRO"
                    }
                    // A blank or whitespace-only query matches every row. Otherwise any of the
                    // four fields may contain it, ignoring case.
                    val matchesSearch = if (query.isBlank()) true else {
                        remito.concepto.contains(query, ignoreCase = true) ||
                                remito.cabinetId.contains(query, ignoreCase = true) ||
                                remito.receptor.contains(query, ignoreCase = true) ||
                                remito.productId.contains(query, ignoreCase = true)
                    }
                    matchesType && matchesSearch
                }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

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
        for ((daysAgo, events) in weeklyMovements) {
            // A fresh Calendar for each day keeps the offsets from adding up. The date is taken in
            // the device's time zone.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)
            val date = dateFormat.format(calendar.time)
            events.forEachIndexed { index, (type, person) ->
                val (name, area) = person
                // Times come from the event's position in its day, not from its type. Hours stay
                // in 07–17 and minutes in 10–59; index 0 gives 07:10, 3 gives 13:31 and 6 wraps
                // back to 07:52. Locale.ROOT keeps the digits ASCII.
                val time = String.format(Locale.ROOT, "%02d:%02d", index * 2 % 12 + 7, index * 7 % 50 + 10)
                // Solo logística y choferes llevan patente
                val plate = if (area != "Logística" && area != "Chofer") "" else "AD ${daysAgo + 200} CD"
                // The plate depends only on the day, so every plated row of one day shares it,
                // e.g. "AD 206 CD" six days ago.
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
                // Inserts run one by one. A throwing insert stops the loop, and rows inserted
                // before it are not undone here.
                personalDao.insertMovement(entity)
            }
        }
    }

    fun loadWeeklySampleMovements() {
        viewModelScope.launch {
            // The message is only sent after every insert has finished. If seeding throws, no
            // message is sent.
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
        // A blocked open leaves the current form state untouched and only emits the warning.
        if (isMaintenanceLocked.value && !isAdminUnlocked.value) {
            viewModelScope.launch {
                _userMessage.emit("⚠️ Sistema en Bloqueo Operativo / Mantenimiento. Consultá con tu supervisor.")
            }
            return
        }
        // Taken when the form opens, to the minute, not when it is saved.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        // Replaces the whole form state, so any earlier entry is discarded.
        _formState.value = RemitoFormState(
            fechaHora = now,
            concepto = "Entrega de mercadería"
        )
    }
}
