/*
 * Gives PrefsReader the samsung page of a SpecificSettings, passing the settings to SamsungInit
 * when the page is absent.
 */
package app.effect.style

import prefs.PrefsReader
import prefs.SamsungInit
import kim.uno.s8.item.SpecificSettings
import maps.ValueMap

object SamsungStyle: PrefsReader(0) {
    override fun getPages(settings: SpecificSettings?): ValueMap<String, String>? {
        // The field is read again afterwards, so initialize's effect on it is returned.
        if (settings != null && settings.samsung == null) SamsungInit.initialize(settings)
        return settings?.samsung
    }
}
