package kim.uno.s8.util.consent

import android.app.Activity

/**
 * Asks for ad consent before ads load. The consent SDK is not served here, so there is no form to
 * show: the request is done at once.
 */
object AdConsentHelper {

    fun requestConsent(activity: Activity, onDone: () -> Unit) {
        // onDone runs at once on the caller's thread, before requestConsent returns.
        onDone()
    }
}
