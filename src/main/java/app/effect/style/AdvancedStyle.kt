/*
 * Reads the advanced page of a SpecificSettings through PrefsReader and answers three questions
 * from it: which notification hint applies, whether content is hidden from the lock screen, and
 * whether system heads-up blocking is on.
 */
package app.effect.style

import prefs.PrefsReader
import kim.uno.s8.item.NotificationHint
import kim.uno.s8.item.SpecificSettings
import android.content.Context
import com.google.gson.Gson
import device.DeviceChecks
import maps.ValueMap

object AdvancedStyle: PrefsReader(0) {
    /**
     * Creates an empty map on first access so later reads and writes share it; null settings give
     * null.
     */
    override fun getPages(settings: SpecificSettings?): ValueMap<String, String>? {
        if (settings != null && settings.advanced == null) settings.advanced = ValueMap()
        return settings?.advanced
    }

    fun parseNotificationHint(settings: SpecificSettings) : NotificationHint {
        return try {
            val gson = Gson()
            val pages = getPages(settings)
            val json = if (pages != null && !pages["forceWorkingIgnoreChannels"].isNullOrEmpty()) pages["forceWorkingIgnoreChannels"] else null
            // A missing value yields no hint, which falls back to a default one below
            gson.a(NotificationHint::class.java, json)!!
        } catch (e: Throwable) {
            // Reached when the call throws, or when its null result fails the !! check above.
            NotificationHint(settings.packageName)
        }
    }

    fun isContentHiddenFromLockScreen(settings: SpecificSettings) : Boolean {
        return getBoolean(settings, "hideContentFromLockScreenEnable", false)
    }

    @JvmStatic
    fun isBlockingHeadsUpEnabled(context: Context, settings: SpecificSettings): Boolean {
        // Short-circuits, so the stored preference, false by default, counts only once both device
        // checks pass.
        return DeviceChecks.isHeadsUpBlockingSupported(context) && DeviceChecks.isHeadsUpBlockingAllowed(context) && getBoolean(settings, "blockingSystemHeadsUpEnable", false)
    }
}
