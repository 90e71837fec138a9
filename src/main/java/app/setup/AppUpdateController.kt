package app.setup

import android.content.Context
import app.measurement.MeasurementHelper
import callbacks.UpdateManagerFactory
import kim.uno.s8.activity.PermissionsActivity
import prefs.PrefsUtil

class AppUpdateController(val activity: PermissionsActivity) : AsyncTask() {
    lateinit var appUpdateInfo: h6.a_2
    /**
     * Must be assigned before any failure path runs, or getFailCallback throws.
     */
    lateinit var failureCallback: () -> Unit
    var updateType: Int = -1 // -1 until a type is read from preferences

    // Lazy-loaded update manager (shared between methods)
    val updateManagerLazy = lazy(UpdateManagerFactory(1, this))

    override fun execute() {
        val manager = getUpdateManager()

        // Check for available updates
        manager.b().apply {
            // Success callback
            e(d5.j.a, UpdateInfoListener(ResultHandler(0, this@AppUpdateController)))

            // Error callback
            o(UpdateFailListener(this@AppUpdateController))
        }
    }

    fun getUpdateManager(): h6.b_2 = updateManagerLazy.value as h6.b_2

    fun getFailCallback(): () -> Unit = this.failureCallback

    fun startUpdateFlow() {
        // Restore persisted update type from preferences
        val sharedPreferences = PrefsUtil.getPreferences(MeasurementHelper.from(activity).r as Context)

        // Missing key defaults to 0; any stored value besides 0 or 1, including -1, returns
        // without calling the fail callback.
        val savedType = sharedPreferences.getInt("appUpdateType", 0)
        if (savedType != 0 && savedType != 1) return

        updateType = savedType

        // Any throwable from starting the flow or registering the listener routes to the fail
        // callback.
        try {
            // Start the update flow according to saved type
            getUpdateManager().c(appUpdateInfo, updateType, activity)

            // Register a listener for install state updates
            getUpdateManager().d(InstallListener(this))
        } catch (e: Throwable) {
            // If anything fails, call failure callback
            getFailCallback().invoke()
        }
    }

}
