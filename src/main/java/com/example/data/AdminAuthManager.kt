/*
 * Keeps an admin PIN and a maintenance-lock flag in private SharedPreferences and exposes unlock
 * and maintenance state as StateFlows. The unlock flag lives only in memory: it starts false for
 * each instance, verifyAndUnlock sets it, and lockAdmin clears it. The maintenance flag is read
 * from prefs at construction, and each change is written to both prefs and the flow.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AdminAuthManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("admin_security_prefs", Context.MODE_PRIVATE)

    private val _isAdminUnlocked = MutableStateFlow(false)
    val isAdminUnlocked: StateFlow<Boolean> = _isAdminUnlocked.asStateFlow()

    // Checkear si ya hay un PIN seteado o estamos en modo 'Primer Inicio'
    fun isPinConfigured(): Boolean {
        return !prefs.getString("admin_pin", null).isNullOrBlank()
    }

    fun verifyAndUnlock(inputPin: String): Boolean {
        val pin = inputPin.trim()
        val storedPin = prefs.getString("admin_pin", null)
        
        // With no stored PIN, the first trimmed entry of at least four digits becomes the PIN. For
        // example, " 0123" is saved as "0123", while "123" or "12a4" is refused.
        val isCorrect = if (storedPin.isNullOrBlank()) {
            // Primer inicio: la primera entrada válida define el PIN
            if (pin.length >= MIN_PIN && pin.all { it.isDigit() }) {
                prefs.edit().putString("admin_pin", pin).apply()
                true
            } else {
                false
            }
        } else {
            pin == storedPin
        }

        if (isCorrect) {
            _isAdminUnlocked.value = true
        }
        return isCorrect
    }

    fun lockAdmin() {
        _isAdminUnlocked.value = false
    }

    private val _isMaintenanceLocked = MutableStateFlow(prefs.getBoolean("system_maintenance_locked", false))
    val isMaintenanceLocked: StateFlow<Boolean> = _isMaintenanceLocked.asStateFlow()

    fun setMaintenanceLock(locked: Boolean) {
        prefs.edit().putBoolean("system_maintenance_locked", locked).apply()
        _isMaintenanceLocked.value = locked
    }

    fun changePin(oldPin: String, newPin: String): Pair<Boolean, String> {
        val storedPin = prefs.getString("admin_pin", null)
        
        // If no PIN is stored, oldPin is not checked, so any value passes.
        if (!storedPin.isNullOrBlank() && oldPin.trim() != storedPin) {
            return false to "El PIN actual es incorrecto"
        }
        
        if (newPin.trim().length < MIN_PIN || !newPin.trim().all { it.isDigit() }) {
            return false to "El nuevo PIN debe tener al menos $MIN_PIN números"
        }
        
        prefs.edit().putString("admin_pin", newPin.trim()).apply()
        return true to "PIN de supervisor actualizado"
    }

    companion object {
        const val MIN_PIN = 4
    }
}
