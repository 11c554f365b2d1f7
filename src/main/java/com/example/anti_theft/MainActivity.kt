package com.example.anti_theft

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast

/**
 * Listens from onCreate to onDestroy, so detection goes on while the screen is off in a pocket;
 * once a removal locks the keys, key events are swallowed.
 */
class MainActivity : Activity() {
    private lateinit var proximitySensorListener: ProximitySensorListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        proximitySensorListener = ProximitySensorListener(this) { SystemKeyLockManager.isLocked = true }
        if (!proximitySensorListener.isAvailable()) {
            Toast.makeText(this, "Proximity sensor not available", Toast.LENGTH_LONG).show()
        }
        proximitySensorListener.startListening()
    }

    override fun onDestroy() {
        // Unregister before super so the listener does not outlive the activity.
        proximitySensorListener.stopListening()
        super.onDestroy()
    }

    /**
     * Short-circuit: while locked, super never sees the event, so Back cannot finish the activity
     * and volume keys do nothing.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        SystemKeyLockManager.isLocked || super.dispatchKeyEvent(event)
}
