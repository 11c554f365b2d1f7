package com.example.anti_theft

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

/**
 * Reports a near-to-far transition as a removal, after the new reading has held for two
 * consecutive events.
 */
class ProximitySensorListener(
    private val context: Context,
    private val onRemovalDetected: () -> Unit
) : SensorEventListener {
    companion object {
        private const val TAG = "ProximitySensorListener"
    }

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    
    private var isListening = false
    /**
     * Starts as near, so a far reading only counts as removal after it persists; a device already
     * far at start fires once it is confirmed.
     */
    private var lastState = true // Başlangıç durumu "yakın" (cihaz ceseye yakın)
    private var stateChangeCount = 0 // Durum değişikliği sayacı

    fun startListening() {
        if (!isListening && proximitySensor != null) {
            sensorManager.registerListener(
                this,
                proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
            isListening = true
            // Resets the debounce and the near start state so readings from an earlier session
            // never count toward confirmation.
            lastState = true
            stateChangeCount = 0
            Log.d(TAG, "Proximity sensor listening started")
        }
    }

    fun stopListening() {
        if (isListening) {
            sensorManager.unregisterListener(this)
            isListening = false
            Log.d(TAG, "Proximity sensor listening stopped")
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            if (it.sensor.type == Sensor.TYPE_PROXIMITY) {
                val distance = it.values[0]
                // Falls back to 5 when the sensor is absent; the threshold is half the range, so a
                // 5 cm maximum treats readings under 2.5 as near.
                val maxRange = proximitySensor?.maximumRange ?: 5.0f
                val isNear = distance < (maxRange / 2) // Yakın mı uzak mı?

                Log.d(TAG, "Proximity: $distance cm, isNear: $isNear")

                // Durum değişti mi kontrol et
                if (isNear != lastState) {
                    // Two consecutive differing readings are needed; a single flicker is cleared
                    // by the else branch.
                    stateChangeCount++
                    
                    // Birkaç kez durum değişikliği olduysa (yanıltıcı sonuçları önlemek için)
                    if (stateChangeCount >= 2) {
                        // Cihaz çıkarıldı (yakın → uzak)
                        if (lastState && !isNear) {
                            Log.d(TAG, "Cihaz çıkarıldı algılandı!")
                            onRemovalDetected()
                        }
                        // Far-to-near changes are also confirmed here, re-arming detection for the
                        // next removal.
                        lastState = isNear
                        stateChangeCount = 0
                    }
                } else {
                    stateChangeCount = 0
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    // Proximity sensor'ün var olup olmadığını kontrol et
    fun isAvailable(): Boolean = proximitySensor != null
}
