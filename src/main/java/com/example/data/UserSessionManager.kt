/*
 * Keeps the selected user profile, a main email address and the theme choice in private
 * SharedPreferences and exposes each one as a StateFlow. Each flow is seeded from storage at
 * construction. Every setter writes with apply() and also pushes the value into its flow, so
 * collectors see the change without waiting for the disk write. Flows are per instance, so an
 * update made through one instance does not reach collectors of another.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UserSessionManager(context: Context) {
    /**
     * Must stay declared above the flow fields. Their initializers call loadCurrentUser and read
     * prefs, which would still be unset if this line came later.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("user_session_prefs", Context.MODE_PRIVATE)

    companion object {
        const val DEFAULT_EMAIL_PRINCIPAL = ""
        
        val TURNOS_8_HORAS = listOf(
            "Turno 8 hs: Mañana (06:00 - 14:00)",
            "Turno 8 hs: Tarde (14:00 - 22:00)",
            "Turno 8 hs: Noche (22:00 - 06:00)",
            "Turno 8 hs: Central (08:00 - 16:00)"
        )

        val TURNOS_12_HORAS = listOf(
            "Turno 12 hs: Diurno (06:00 - 18:00)",
            "Turno 12 hs: Nocturno (18:00 - 06:00)",
            "Turno 12 hs: Diurno B (08:00 - 20:00)",
            "Turno 12 hs: Nocturno B (20:00 - 08:00)"
        )

        val TURNOS_24_HORAS = listOf(
            "Turno 24 hs: Guardia 24x48 hs",
            "Turno 24 hs: Continuo Completo (08:00 - 08:00)",
            "Turno 24 hs: Fin de Semana / Feriado"
        )
        
        val TURNOS_SUPERVISOR_EXTERNO = listOf(
            "Supervisor: Control Externo en Paralelo",
            "Supervisor: Inspección Operativa Rotativa",
            "Personal Ajeno: Auditoría / Fiscalización Externa"
        )

        // Concatenated in order: 4 + 4 + 3 + 3 gives 14 entries, with the 8-hour shifts first.
        val ALL_STANDARD_TURNOS = TURNOS_8_HORAS + TURNOS_12_HORAS + TURNOS_24_HORAS + TURNOS_SUPERVISOR_EXTERNO

        // Each preset's turno matches an entry of ALL_STANDARD_TURNOS. Two of the eight presets,
        // admin_ejemplo and supervisor_externo, have isAdmin true.
        val PRESET_USERS = listOf(
            UserProfile("admin_ejemplo", "Administrador", "Administrador General", "Turno 8 hs: Central (08:00 - 16:00)", "ADM-01", true),
            UserProfile("guardia_8hs_manana", "Guardia Turno 8 hs (Mañana)", "Guardia de Control 8 hs", "Turno 8 hs: Mañana (06:00 - 14:00)", "G-8M", false),
            UserProfile("guardia_8hs_tarde", "Guardia Turno 8 hs (Tarde)", "Guardia de Control 8 hs", "Turno 8 hs: Tarde (14:00 - 22:00)", "G-8T", false),
            UserProfile("guardia_8hs_noche", "Guardia Turno 8 hs (Noche)", "Guardia Nocturno 8 hs", "Turno 8 hs: Noche (22:00 - 06:00)", "G-8N", false),
            UserProfile("guardia_12hs_diurno", "Guardia Turno 12 hs (Diurno)", "Guardia de Control 12 hs", "Turno 12 hs: Diurno (06:00 - 18:00)", "G-12D", false),
            UserProfile("guardia_12hs_nocturno", "Guardia Turno 12 hs (Nocturno)", "Guardia Nocturno 12 hs", "Turno 12 hs: Nocturno (18:00 - 06:00)", "G-12N", false),
            UserProfile("guardia_24hs", "Guardia Turno 24 hs (24x48)", "Guardia de Planta 24 hs", "Turno 24 hs: Guardia 24x48 hs", "G-24H", false),
            UserProfile("supervisor_externo", "Supervisor / Control Externo", "Supervisor de Seguridad y Control", "Supervisor: Control Externo en Paralelo", "SUP-05", true)
        )
    }

    private val _currentUser = MutableStateFlow(loadCurrentUser())
    val currentUser: StateFlow<UserProfile> = _currentUser.asStateFlow()

    private val _emailPrincipal = MutableStateFlow(loadEmailPrincipal())
    val emailPrincipal: StateFlow<String> = _emailPrincipal.asStateFlow()

    private val _themeMode = MutableStateFlow(
        try {
            // valueOf throws for a stored name that no ThemeMode matches, and the catch below then
            // falls back to SYSTEM instead of failing construction.
            ThemeMode.valueOf(prefs.getString("theme_mode", ThemeMode.SYSTEM.name) ?: ThemeMode.SYSTEM.name)
        } catch (e: Exception) {
            ThemeMode.SYSTEM
        }
    )
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()

    private fun loadCurrentUser(): UserProfile {
        // With nothing stored, every field takes its fixed default, so a first launch starts as an
        // administrator with isAdmin true.
        val id = prefs.getString("user_id", "admin_ejemplo") ?: "admin_ejemplo"
        val nombre = prefs.getString("user_nombre", "Administrador") ?: "Administrador"
        val rol = prefs.getString("user_rol", "Administrador General") ?: "Administrador General"
        val turno = prefs.getString("user_turno", "Turno Central") ?: "Turno Central"
        val legajo = prefs.getString("user_legajo", "ADM-01") ?: "ADM-01"
        val isAdmin = prefs.getBoolean("user_is_admin", true)
        return UserProfile(id, nombre, rol, turno, legajo, isAdmin)
    }

    private fun loadEmailPrincipal(): String {
        return prefs.getString("email_principal", "") ?: ""
    }

    fun selectUser(user: UserProfile) {
        // All six keys go through one editor, so the stored profile changes as a whole. The flow
        // is then updated on the calling thread.
        prefs.edit()
            .putString("user_id", user.id)
            .putString("user_nombre", user.nombre)
            .putString("user_rol", user.rol)
            .putString("user_turno", user.turno)
            .putString("user_legajo", user.legajo)
            .putBoolean("user_is_admin", user.isAdmin)
            .apply()
        _currentUser.value = user
    }

    fun updateTurnoForCurrentUser(newTurno: String) {
        // Only the turno changes; id and the other fields are kept, and a blank result is stored
        // as it is.
        val newUser = _currentUser.value.copy(turno = newTurno.trim())
        selectUser(newUser)
    }

    fun updateCustomUser(nombre: String, rol: String, turno: String, legajo: String) {
        // The id is custom_ plus the current epoch milliseconds, so each call creates a new
        // profile instead of editing the last one. For example, a nombre of "  " becomes "Operador
        // de Guardia".
        val newUser = UserProfile(
            id = "custom_${System.currentTimeMillis()}",
            nombre = nombre.trim().ifBlank { "Operador de Guardia" },
            rol = rol.trim().ifBlank { "Guardia de Turno" },
            turno = turno.trim().ifBlank { "General" },
            legajo = legajo.trim().ifBlank { "G-00" },
            isAdmin = false
        )
        selectUser(newUser)
    }

    fun updateEmailPrincipal(newEmail: String): Boolean {
        val trimmed = newEmail.trim()
        // Only a non-blank value containing @ is needed. " a@b " is stored as "a@b" and returns
        // true, while "ab" returns false and leaves both storage and the flow unchanged.
        if (trimmed.isNotBlank() && trimmed.contains("@")) {
            prefs.edit().putString("email_principal", trimmed).apply()
            _emailPrincipal.value = trimmed
            return true
        }
        return false
    }

    fun resetEmailToDefault() {
        // Writes the companion constant instead of removing the key, so loadEmailPrincipal reads
        // it back on the next start.
        prefs.edit().putString("email_principal", DEFAULT_EMAIL_PRINCIPAL).apply()
        _emailPrincipal.value = DEFAULT_EMAIL_PRINCIPAL
    }

    fun setThemeMode(mode: ThemeMode) {
        _themeMode.value = mode
        prefs.edit().putString("theme_mode", mode.name).apply()
    }

    fun toggleTheme() {
        // Toggling never returns to SYSTEM. After the first toggle it alternates between DARK and
        // LIGHT, and only setThemeMode can restore SYSTEM.
        val next = when (_themeMode.value) {
            ThemeMode.LIGHT -> ThemeMode.DARK
            ThemeMode.DARK -> ThemeMode.LIGHT
            ThemeMode.SYSTEM -> ThemeMode.DARK // Switch to DARK when system first toggled manually
        }
        setThemeMode(next)
    }
}
