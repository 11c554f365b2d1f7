/*
 * Holds one process-wide lock flag in a single shared object.
 */
package com.example.anti_theft

object SystemKeyLockManager {
    /**
     * Volatile, so a write on one thread is visible to readers on others.
     */
    @Volatile
    var isLocked: Boolean = false
}
