package kim.uno.app.util

import android.content.Context

/** The heights of the system bars, from the platform's own dimensions (0 where it has none). */
object ScreenInsets {

    private fun systemDimen(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Float = systemDimen(context, "status_bar_height").toFloat()

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int = systemDimen(context, "navigation_bar_height")

    /** The inset the edge overlay grows by along the screen's long side: the status bar. */
    @JvmStatic
    fun getHeight(context: Context): Float = getStatusBarHeight(context)
}
