/*
 * Two capture quality presets: isUltra marks the 4K option, and the other fields are display
 * strings.
 */
package com.example.ui.components

enum class CameraQualityMode(
    val title: String,
    val label: String,
    val badge: String,
    val isUltra: Boolean
) {
    ULTRA_HD("Ultra HD 4K", "4K ULTRA HD", "4K ULTRA HD (MÁX. PÍXELES)", true),
    HIGH_DEF("Alta Definición", "HD 1080p", "HD 1080p", false)
}
