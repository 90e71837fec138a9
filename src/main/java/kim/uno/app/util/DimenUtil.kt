package kim.uno.app.util

import android.content.Context

/** dp to px: the one helper that toPx, dpToPx and DimenUtil.dpToPx name. */
fun Context.toPx(dp: Number): Float = dp.toFloat() * resources.displayMetrics.density

fun Context.dpToPx(dp: Number): Float = toPx(dp)

object DimenUtil {

    @JvmStatic
    fun dpToPx(context: Context, dp: Number): Float = context.toPx(dp)

    /** The display's width in px, without the system bars. */
    @JvmStatic
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenWidth(context: Context): Int = getWidth(context)

    @JvmStatic
    fun getHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
