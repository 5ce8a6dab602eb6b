/*
 * Three theme choices, stored by name and cycled by UserSessionManager.
 */
package com.example.data

enum class ThemeMode { SYSTEM, LIGHT, DARK }
