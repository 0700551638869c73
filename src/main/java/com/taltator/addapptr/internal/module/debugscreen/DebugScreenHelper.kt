/*
 * Opens the debug screen when the device is shaken. While the screen is enabled (by
 * AATKitConfiguration.isUseDebugShake, or by the server's SHAKEDEBUGFORCE option through
 * DebugOptionConfigsHelper) and an Activity is resumed through the SDK, it listens to the
 * accelerometer; a reading past SHAKE_G_FORCE opens the dialog on that Activity, with a snapshot of
 * the SDK's state, unless one is already showing.
 */
package com.taltator.addapptr.internal.module.debugscreen

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.internal.PlacementImplementation
import com.taltator.addapptr.internal.module.Logger
import kotlin.math.sqrt

/**
 * Shows the debug screen on a shake of the device.
 */
class DebugScreenHelper internal constructor(
    private val configuration: AATKitConfiguration,
    private val placements: () -> List<PlacementImplementation>
) : SensorEventListener {
    private var enabled = configuration.isUseDebugShake
    private var activity: Activity? = null
    private var sensorManager: SensorManager? = null
    private var dialog: AATKitDebugShakeDialog? = null

    /**
     * Enables the shake. With [activityResumed] it works at once on the resumed Activity, else from
     * the next resume.
     */
    fun enableDebugScreen(activityResumed: Boolean) {
        enabled = true
        if (activityResumed) {
            activity?.let { startListening(it) }
        }
    }

    /**
     * Disables the shake until it is enabled again.
     */
    fun disableDebugScreen() {
        enabled = false
        stopListening()
    }

    internal fun onResume(activity: Activity) {
        this.activity = activity
        if (enabled) {
            startListening(activity)
        }
    }

    internal fun onPause() {
        stopListening()
        dialog?.dismiss()
        dialog = null
        activity = null
    }

    private fun startListening(activity: Activity) {
        if (sensorManager != null) {
            return
        }
        val manager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        val accelerometer = manager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (accelerometer == null) {
            Logger.w(this, "No accelerometer, the debug screen cannot open on a shake")
            return
        }
        manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
        sensorManager = manager
    }

    private fun stopListening() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
    }

    /**
     * Opens the debug screen when the acceleration passes SHAKE_G_FORCE times gravity.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val activity = activity ?: return
        if (sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH < SHAKE_G_FORCE || dialog?.isShowing == true) {
            return
        }
        Logger.v(this) { "Shake detected, opening the debug screen" }
        dialog = AATKitDebugShakeDialog(activity, AATKitDebugScreenConfiguration(), AATKitDebugInfo(configuration, placements()))
            .also { it.show() }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private const val SHAKE_G_FORCE = 2.5f

        /**
         * A placement's frequency cap as the debug screen shows it: its further lines indented
         * under the first.
         */
        @JvmStatic
        fun describeFrequencyCapping(frequencyCapping: String): String = frequencyCapping.replace("\n", "\n\t\t")
    }
}
