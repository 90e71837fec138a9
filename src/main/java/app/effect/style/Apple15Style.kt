/*
 * Gives PrefsReader the apple15 page of a SpecificSettings, creating an empty map when it is
 * absent.
 */
package app.effect.style

import prefs.PrefsReader
import kim.uno.s8.item.SpecificSettings
import maps.ValueMap

object Apple15Style: PrefsReader(0) {
    override fun getPages(settings: SpecificSettings?): ValueMap<String, String>? {
        // Null settings skip creation and make the method return null.
        if (settings != null && settings.apple15 == null) settings.apple15 = ValueMap()
        return settings?.apple15
    }
}
