package com.example.data

/**
 * Resultado de verificar la licencia contra el backend.
 */
sealed class LicenseCheckResult {
    /** La app está registrada en el backend y su acceso está autorizado. */
    object Licensed : LicenseCheckResult()

    /** La app está registrada en el backend pero su acceso fue bloqueado. */
    data class Blocked(val mensaje: String) : LicenseCheckResult()

    /** La app NO está registrada en el backend. */
    object NotManaged : LicenseCheckResult()

    /** Error de red — no se pudo contactar al backend. */
    object NetworkError : LicenseCheckResult()
}
