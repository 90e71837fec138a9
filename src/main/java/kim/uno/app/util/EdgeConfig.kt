package kim.uno.app.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in one SharedPreferences file. Every caller's name for it reaches the
 * same store: getInstance and prefs.
 */
class EdgeConfig private constructor(context: Context) {

    companion object {
        const val NAME = "edge_config"

        @JvmStatic
        fun getInstance(context: Context): EdgeConfig = EdgeConfig(context)

        @JvmStatic
        fun prefs(context: Context): EdgeConfig = getInstance(context)
    }

    private val preferences: SharedPreferences =
        (context.applicationContext ?: context).getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun put(key: String, value: Any) {
        val editor = preferences.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmOverloads
    fun getBoolean(key: String, defValue: Boolean = false): Boolean = preferences.getBoolean(key, defValue)

    fun isEnabled(key: String): Boolean = getBoolean(key)

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    fun getString(key: String): String? = preferences.getString(key, null)
}
