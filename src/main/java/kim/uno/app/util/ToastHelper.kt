package kim.uno.app.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import app.overlay.ToastManager

/** Short system toasts, one at a time, through the shared [ToastManager]. */
object ToastHelper {

    @JvmStatic
    fun show(context: Context, @StringRes resId: Int) {
        showWithDuration(context, resId, Toast.LENGTH_SHORT)
    }

    /** [duration] is a Toast length: 0 short, 1 long. */
    @JvmStatic
    fun showWithDuration(context: Context, @StringRes resId: Int, duration: Int) {
        ToastManager.instance.showToast(duration, context, context.getString(resId))
    }
}
