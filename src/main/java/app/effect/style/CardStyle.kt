/*
 * Gives PrefsReader the card page of a SpecificSettings, creating it when absent, and reads the
 * card background color from it.
 */
package app.effect.style

import prefs.PrefsReader
import android.graphics.Color
import kim.uno.s8.item.SpecificSettings
import maps.ValueMap

object CardStyle: PrefsReader(0) {

    override fun getPages(settings: SpecificSettings?): ValueMap<String, String>? {
        if (settings != null && settings.card == null) settings.card = ValueMap()
        return settings?.card
    }

    fun getBackgroundColor(settings: SpecificSettings) : Int {
        // When unset, this falls back to "#ffffff", which parseColor turns into opaque white,
        // 0xFFFFFFFF or -1.
        return getInt(settings, "backgroundColor", Color.parseColor ("#ffffff"))
    }
}
