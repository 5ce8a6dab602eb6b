/*
 * Immutable user record; isAdmin defaults to false when omitted.
 */
package com.example.data

data class UserProfile(
    val id: String,
    val nombre: String,
    val rol: String,
    val turno: String,
    val legajo: String,
    val isAdmin: Boolean = false
)
