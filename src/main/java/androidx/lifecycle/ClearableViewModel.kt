/*
 * Gives a view model a closeable registry that clear() empties under its lock before calling the
 * onCleared hook.
 */
package androidx.lifecycle

import util.CloseableRegistry

abstract class ClearableViewModel {

    @JvmField
    val closeableRegistry: CloseableRegistry? = CloseableRegistry()

    // Closes every registered closeable once, then runs the clear hook.
    fun clear() {
        val registry = this.closeableRegistry
        // A repeated clear() finds the flag set and closes nothing, but still runs onCleared.
        if (registry != null && !registry.isCleared) {
            registry.isCleared = true
            synchronized(registry.lock) {
                for (closeable in registry.keyedCloseables.values) {
                    CloseableRegistry.closeSafely(closeable)
                }
                for (closeable in registry.closeables) {
                    CloseableRegistry.closeSafely(closeable)
                }
                // Keyed entries are closed but left in their map.
                registry.closeables.clear()
            }
        }
        onCleared()
    }

    open fun onCleared() {}
}
