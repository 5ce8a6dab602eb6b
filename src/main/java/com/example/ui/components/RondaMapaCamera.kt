/*
 * Moves a map camera to frame a set of checkpoints plus an optional guard position, skipping any
 * coordinate that is out of range or exactly 0,0. With no valid points the camera centres on the
 * fallback at zoom 17. One point is shown at zoom 18. Two or more are fitted into bounds with 160
 * px of padding. Any exception from the camera update leads to the fallback view.
 */
package com.example.ui.components

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

internal fun encuadrarMapa(
    map: GoogleMap,
    checkpoints: List<CheckpointStatus>,
    guardiaLat: Double?,
    guardiaLng: Double?,
    centro: LatLng
) {
    val puntos = mutableListOf<LatLng>()

    checkpoints
        .filter { esCoordenadaValida(it.latitud, it.longitud) }
        .forEach { puntos += LatLng(it.latitud, it.longitud) }

    if (
        guardiaLat != null &&
        guardiaLng != null &&
        esCoordenadaValida(guardiaLat, guardiaLng)
    ) {
        puntos += LatLng(guardiaLat, guardiaLng)
    }

    if (puntos.isEmpty()) {
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(centro, 17f)
        )
        return
    }

    // newLatLngBounds with padding throws if the map has not been laid out yet, and the catch
    // turns that case into the fallback view.
    try {
        if (puntos.size == 1) {
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    puntos.first(),
                    18f
                )
            )
        } else {
            val bounds = LatLngBounds.Builder().apply {
                puntos.forEach { include(it) }
            }.build()

            map.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    160
                )
            )
        }
    } catch (_: Exception) {
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(centro, 17f)
        )
    }
}

/**
 * Both values at zero count as unset, so 0,0 is dropped while 0,5 is kept.
 */
private fun esCoordenadaValida(lat: Double, lng: Double): Boolean =
    (lat != 0.0 || lng != 0.0) &&
            lat in -90.0..90.0 &&
            lng in -180.0..180.0
