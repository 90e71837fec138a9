/*
 * Keeps edge lighting options as strings in the edgeLighting map of HelloEffectSettings. Getters
 * read through getEdgeLightingValue and convert the text, and setters write the form those getters
 * parse back.
 */
package app.effect.style

import kim.uno.s8.item.HelloEffectSettings
import maps.ValueMap
import java.util.Locale

object EdgeLightingHelper {
    /**
     * Even a read creates an empty map on non-null settings. An empty stored string is reported as
     * null, the same as a missing key.
     */
    fun getEdgeLightingValue(settings: HelloEffectSettings?, key: String): String? {
        if (settings != null && settings.edgeLighting == null) settings.edgeLighting = ValueMap()
        val edgeLightingPages = settings?.edgeLighting
        return if (edgeLightingPages != null && !edgeLightingPages[key].isNullOrEmpty()) edgeLightingPages[key] else null
    }

    fun getBoolean(settings: HelloEffectSettings, key: String, default: Boolean): Boolean {
        val value = getEdgeLightingValue(settings, key)
        // The comparison ignores case under Locale.ROOT, so "True" gives true while any other
        // text, such as "yes", gives false.
        return if (value.isNullOrEmpty()) default else value.uppercase(Locale.ROOT) == "TRUE"
    }

    fun getInt(settings: HelloEffectSettings, key: String, default: Int): Int {
        val value = getEdgeLightingValue(settings, key)
        // Non-numeric text such as "abc" makes toInt throw NumberFormatException, which is not
        // caught here.
        return if (value.isNullOrEmpty()) default else value.toInt()
    }

    fun setBoolean(settings: HelloEffectSettings, key: String, value: Boolean) {
        // The value is written as "true" or "false", which getBoolean reads back unchanged.
        val stringValue = "$value"
        if (settings.edgeLighting == null) settings.edgeLighting = ValueMap()
        settings.edgeLighting?.put(key, stringValue)
    }

    fun setInt(settings: HelloEffectSettings, key: String, value: Int) {
        val stringValue = value.toString()
        if (settings.edgeLighting == null) settings.edgeLighting = ValueMap()
        settings.edgeLighting?.put(key, stringValue)
    }
}
