/*
 * Gives PrefsReader the appleDynamicIsland page of a SpecificSettings, passing the settings to
 * AppleDynamicIslandInit when the page is absent.
 */
package app.effect.style

import prefs.AppleDynamicIslandInit
import prefs.PrefsReader
import kim.uno.s8.item.SpecificSettings
import maps.ValueMap

object AppleDynamicIslandStyle: PrefsReader(0) {
    override fun getPages(settings: SpecificSettings?): ValueMap<String, String>? {
        // The field is read again after initialize, so that call's effect on it is what gets
        // returned.
        if (settings != null && settings.appleDynamicIsland == null) AppleDynamicIslandInit.initialize(settings)
        return settings?.appleDynamicIsland
    }
}
