package kim.uno.s8.util.settings

import android.content.Context
import android.content.SharedPreferences
import kim.uno.app.util.EdgeConfig

/**
 * Bookkeeping the launcher keeps beside the settings (settings version, cutout flag, screenout,
 * profile names), and the settings themselves: the entries of EdgeConfig's file.
 */
object SettingsStore {

    class ProfileList(val list: List<String>)

    private fun store(context: Context): SharedPreferences =
        context.getSharedPreferences("settings_store", Context.MODE_PRIVATE)

    /**
     * 0 means no version has been stored yet.
     */
    fun getSettingsVersion(context: Context): Int = store(context).getInt("settings_version", 0)

    fun setSettingsVersion(context: Context, version: Int) =
        store(context).edit().putInt("settings_version", version).apply()

    fun setCutout(context: Context, cutout: Boolean) = store(context).edit().putBoolean("cutout", cutout).apply()

    fun setScreenout(context: Context, screenout: Int) = store(context).edit().putInt("screenout", screenout).apply()

    /**
     * The empty default keeps the !! from throwing when no profiles are stored; the set keeps no
     * order.
     */
    fun getProfileList(context: Context) = ProfileList(store(context).getStringSet("profiles", emptySet())!!.toList())

    /**
     * A copy of the file's entries: changing the map writes nothing back, only setSettings does.
     */
    fun getSettings(context: Context): MutableMap<String, Any?> =
        HashMap(context.getSharedPreferences(EdgeConfig.NAME, Context.MODE_PRIVATE).all)

    fun setSettings(context: Context, settings: Map<String, Any?>) {
        /**
         * Null values are skipped, so this can add or change a key but never remove one.
         */
        settings.forEach { (key, value) -> if (value != null) EdgeConfig.getInstance(context).put(key, value) }
    }
}
