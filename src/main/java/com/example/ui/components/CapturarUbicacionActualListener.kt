/*
 * Location listener that writes the first received fix into Compose state as latitude and
 * longitude strings, clears the searching flag and any error, and unregisters itself. The shared
 * Ref flag marks whether a fix has already been taken.
 */
package com.example.ui.components

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import androidx.compose.runtime.MutableState
import java.util.Locale
import kotlin.jvm.internal.Ref

class CapturarUbicacionActualListener(
    private val resuelto: Ref.BooleanRef,
    private val lm: LocationManager,
    private val nuevoPuntoLat: MutableState<String>,
    private val nuevoPuntoLng: MutableState<String>,
    private val buscandoUbicacionPunto: MutableState<Boolean>,
    private val puntoControlError: MutableState<String?>
) : LocationListener {
    override fun onLocationChanged(loc: Location) {
        // Only the first fix is taken; later updates are ignored
        if (!resuelto.element) {
            resuelto.element = true
            // Locale.US keeps a dot decimal separator, so latitude -34.6037 becomes "-34.603700".
            nuevoPuntoLat.value = String.format(Locale.US, "%.6f", loc.latitude)
            nuevoPuntoLng.value = String.format(Locale.US, "%.6f", loc.longitude)
            buscandoUbicacionPunto.value = false
            puntoControlError.value = null
            try {
                // Errors here are swallowed, so the coordinates already captured stay set.
                lm.removeUpdates(this)
            } catch (e: Exception) {
            }
        }
    }
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}
