/*
 * Connects an install-referrer client for the activity and stores the wasInstallReferrer flag in
 * preferences once setup reports state 0. The client is held in a Ref so the callback can call a()
 * on it after handling any state. Every error, in setup or in the callback, is swallowed.
 */
package app.setup

import android.content.Context
import app.measurement.MeasurementHelper
import kim.uno.s8.activity.PermissionsActivity
import kotlin.jvm.internal.Ref
import prefs.PrefsUtil

class InstallReferrerChecker(val activity: PermissionsActivity) : AsyncTask() {
    override fun execute() {
        try {
            val client = Ref.ObjectRef<f3.a_2>()

            if (activity == null) {
                throw IllegalArgumentException("Please provide a valid Context.")
            }
            val referrerClient: f3.a_2 = f3.b_2(activity)
            client.element = referrerClient
            referrerClient.b(object {
                fun a(state: Int) {
                    try {
                        if (state == 0) {
                            PrefsUtil.put(MeasurementHelper.from(activity).r as Context, "wasInstallReferrer", true)
                        }

                        // Reached for every state, including states that store nothing.
                        client.element.a()
                    } catch (e: Throwable) {
                        // Stays silent
                    }
                }
            })
        } catch (e: Throwable) {
            // Stays silent
        }
    }
}
