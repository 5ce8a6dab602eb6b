/*
 * Asks for the fine location permission by launching the given launcher with that permission's
 * name.
 */
package com.example

import androidx.activity.compose.ManagedActivityResultLauncher

fun requestUbicacionPermiso(permisoUbicacionLauncher: ManagedActivityResultLauncher<String, Boolean>) {
    permisoUbicacionLauncher.launch("android.permission.ACCESS_FINE_LOCATION")
}
