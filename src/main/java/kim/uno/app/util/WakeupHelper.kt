package kim.uno.app.util

import android.content.Context
import android.os.PowerManager
import app.overlay.WakeLockHolder

/** Turns the screen on for a notification pop-up; the lock lets go by itself. */
object WakeupHelper {
    private const val WAKE_MILLIS = 5000L

    @JvmStatic
    @Suppress("DEPRECATION")
    fun onWakeup(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        WakeLockHolder.wakeLock?.let { if (it.isHeld) it.release() }
        WakeLockHolder.wakeLock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.ON_AFTER_RELEASE,
            "kim.uno.s8:wakeup"
        ).apply { acquire(WAKE_MILLIS) }
    }
}
