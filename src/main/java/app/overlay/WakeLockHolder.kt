package app.overlay

import android.os.PowerManager

/** Holds a shared [PowerManager.WakeLock]. */
object WakeLockHolder {
    /**
     * Null until assigned elsewhere; shared by every caller through this object.
     */
    var wakeLock: PowerManager.WakeLock? = null
}
