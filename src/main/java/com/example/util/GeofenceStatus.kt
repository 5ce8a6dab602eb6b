package com.example.util

/**
 * The device's last position against the company's area. currentLat / currentLng are null until a
 * first fix; isInsideCompany is null while either the position or the company's area is unknown.
 */
data class GeofenceStatus(
    val currentLat: Double? = null,
    val currentLng: Double? = null,
    val isInsideCompany: Boolean? = null,
    val restrictionEnabled: Boolean = false
)
