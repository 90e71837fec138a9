/*
 * Gives PrefsReader the ripple2 page of a SpecificSettings, creating an empty map when it is
 * absent.
 */
package app.effect.style

import prefs.PrefsReader
import kim.uno.s8.item.SpecificSettings
import maps.ValueMap

object Ripple2Style: PrefsReader(0) {
    override fun getPages(settings: SpecificSettings?): ValueMap<String, String>? {
        // Null settings skip creation and make the method return null.
        if (settings != null && settings.ripple2 == null) settings.ripple2 = ValueMap()
        return settings?.ripple2
    }
}
