/*
 * Gives PrefsReader the apple page of a SpecificSettings, creating an empty map when it is absent.
 */
package app.effect.style

import prefs.PrefsReader
import kim.uno.s8.item.SpecificSettings
import maps.ValueMap

object AppleStyle: PrefsReader(0) {
    override fun getPages(settings: SpecificSettings?): ValueMap<String, String>? {
        // Null settings skip creation and make the method return null.
        if (settings != null && settings.apple == null) settings.apple = ValueMap()
        return settings?.apple
    }
}
