/*
 * Gives PrefsReader the punch page of a SpecificSettings, passing the settings to PunchInit when
 * the page is absent.
 */
package app.effect.style

import prefs.PrefsReader
import prefs.PunchInit
import kim.uno.s8.item.SpecificSettings
import maps.ValueMap

object PunchStyle: PrefsReader(0) {
    override fun getPages(settings: SpecificSettings?): ValueMap<String, String>? {
        // The field is read again afterwards, so initialize's effect on it is returned.
        if (settings != null && settings.punch == null) PunchInit.initialize(settings)
        return settings?.punch
    }
}
