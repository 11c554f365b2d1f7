/*
 * Drives the app under Robolectric with a shadow sensor service. Scripted proximity readings are
 * fed to every registered listener, and each test checks the shared lock flag, whether keys are
 * swallowed, or whether the listener is registered.
 */
package com.example.anti_theft

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.KeyEvent
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    /**
     * A maximum range of 5 makes 5f the far reading and 0f the near one.
     */
    private val proximity = SensorBuilder.newBuilder().setType(Sensor.TYPE_PROXIMITY).setMaximumRange(5f).build()

    @Before
    fun setUp() {
        // The lock flag is a global that outlives each test, so it is cleared first.
        SystemKeyLockManager.isLocked = false
    }

    /** Starts the app as a launcher does. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(withSensor: Boolean = true): ActivityController<Activity> {
        // The sensor has to exist before setup runs onCreate, or the activity finds none.
        if (withSensor) sensors.addSensor(proximity)
        // The activity comes from the launch intent, so the test follows whatever the manifest
        // marks as launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activity, intent).setup()
    }

    private fun feed(vararg distances: Float) = distances.forEach {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, floatArrayOf(it)).build())
    }

    private fun press(activity: Activity, key: Int) =
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key)) and
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))

    @Test
    fun confirmedRemovalLocksAndSwallowsKeys() {
        val activity = launch().get()
        // Alternating readings never give two far readings in a row, so nothing locks until one
        // more far reading follows.
        feed(0f, 5f, 0f, 5f)
        assertFalse(SystemKeyLockManager.isLocked)
        feed(5f)
        assertTrue(SystemKeyLockManager.isLocked)
        assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN))
        // A swallowed Back never reaches the default handler, so the activity keeps running.
        press(activity, KeyEvent.KEYCODE_BACK)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backClosesTheAppBeforeRemoval() {
        val activity = launch().get()
        press(activity, KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun removalReportsOnceUntilNearIsConfirmed() {
        launch()
        feed(5f, 5f)
        // With the flag cleared by hand, more far readings must not set it again.
        SystemKeyLockManager.isLocked = false
        feed(5f, 5f)
        assertFalse(SystemKeyLockManager.isLocked)
        // Two near readings re-arm the listener, and two far readings then lock again.
        feed(0f, 0f, 5f, 5f)
        assertTrue(SystemKeyLockManager.isLocked)
    }

    @Test
    fun restartDropsHalfCountedChange() {
        sensors.addSensor(proximity)
        var removals = 0
        val listener = ProximitySensorListener(app) { removals++ }
        listener.startListening()
        feed(5f)
        listener.stopListening()
        // A restart drops the single far reading counted before it.
        listener.startListening()
        feed(5f)
        assertEquals(0, removals)
        feed(5f)
        assertEquals(1, removals)
        listener.stopListening()
        listener.startListening()
        // After a restart, two far readings report again.
        feed(5f, 5f)
        assertEquals(2, removals)
    }

    @Test
    fun withoutSensorToastsAndListensToNothing() {
        launch(withSensor = false)
        assertTrue(ShadowToast.showedToast("Proximity sensor not available"))
        assertTrue(sensors.listeners.isEmpty())
    }

    @Test
    fun destroyUnregistersTheListener() {
        val controller = launch()
        assertFalse(sensors.listeners.isEmpty())
        controller.destroy()
        assertTrue(sensors.listeners.isEmpty())
    }
}
