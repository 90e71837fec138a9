package kim.uno.s8.util.config

import android.graphics.Color

/** The settings' first values: the same defaults the screens fall back to. */
object SettingsDefaults {

    /**
     * Colours are stored as ARGB ints, so "#000000" is kept as opaque black, 0xFF000000.
     */
    private val defaults = mapOf<String, Any>(
        "size" to 10,
        "color" to Color.parseColor("#000000"),
        "box_color" to Color.parseColor("#FFFFFF"),
        "message_color" to Color.parseColor("#000000"),
        "edge_lighting_size" to 3,
        "edge_lighting_color" to Color.parseColor("#E91E63"),
        "edge_lighting_mixed_color" to Color.parseColor("#9C27B0"),
        "edge_lighting_mixed_enable" to false,
        "headsup_notification_prevent_enable" to true
    )

    /** Puts each default into settings; a value already there stays unless overwrite. */
    fun applyDefaults(settings: MutableMap<String, Any?>, overwrite: Boolean) {
        // A key present but mapped to null counts as missing, so it is filled even without
        // overwrite.
        defaults.forEach { (key, value) -> if (overwrite || settings[key] == null) settings[key] = value }
    }
}
