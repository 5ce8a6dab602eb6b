package com.example.util

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Fall detection on the accelerometer: an impact (at least [UMBRAL_IMPACTO] m/s², about 2.5 g) followed,
 * within [VENTANA_MS], by [QUIETUD_MS] of stillness (readings within [TOLERANCIA_QUIETUD] of gravity)
 * calls onFall once. Readings in the first [REBOTE_MS] after the impact (the phone bouncing) are skipped.
 */
class FallDetectionManager(app: Application, private val onFall: () -> Unit) : SensorEventListener {
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val acelerometro = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private var impactoMs: Long? = null
    private var quietoDesdeMs: Long? = null
    private var activo = false

    fun iniciar() {
        if (activo) return
        if (sensorManager == null || acelerometro == null) {
            Log.w("FallDetection", "El dispositivo no tiene acelerómetro")
            return
        }
        activo = sensorManager.registerListener(this, acelerometro, SensorManager.SENSOR_DELAY_GAME)
    }

    fun detener() {
        sensorManager?.unregisterListener(this)
        activo = false
        impactoMs = null
        quietoDesdeMs = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor?.type != Sensor.TYPE_ACCELEROMETER || event.values.size < 3) return
        val (x, y, z) = event.values
        val magnitud = sqrt(x * x + y * y + z * z)
        val ahoraMs = event.timestamp / 1_000_000L

        if (magnitud >= UMBRAL_IMPACTO) {
            impactoMs = ahoraMs
            quietoDesdeMs = null
            return
        }
        val impacto = impactoMs ?: return
        val desdeImpacto = ahoraMs - impacto
        if (desdeImpacto > VENTANA_MS) {
            // The phone kept moving after the knock: not a fall.
            impactoMs = null
            quietoDesdeMs = null
            return
        }
        if (desdeImpacto < REBOTE_MS) return
        if (abs(magnitud - SensorManager.GRAVITY_EARTH) > TOLERANCIA_QUIETUD) {
            quietoDesdeMs = null
            return
        }
        val quieto = quietoDesdeMs ?: ahoraMs.also { quietoDesdeMs = it }
        if (ahoraMs - quieto >= QUIETUD_MS) {
            impactoMs = null
            quietoDesdeMs = null
            onFall()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private companion object {
        const val UMBRAL_IMPACTO = 2.5f * SensorManager.GRAVITY_EARTH
        const val TOLERANCIA_QUIETUD = 1.0f
        const val REBOTE_MS = 500L
        const val QUIETUD_MS = 2_000L
        const val VENTANA_MS = 10_000L
    }
}
