/*
 * Replaces any earlier toast through a shared instance, cancelling the previous toast before a new
 * one is shown.
 */
package app.overlay

import android.app.Activity
import android.content.Context
import android.widget.Toast

class ToastManager {

    var toast: Toast? = null

    fun showToast(
        duration: Int,
        context: Context,
        text: String
    ) {

        try {
            toast?.cancel()
        } catch (e: Throwable) {
        }

        toast = null

        try {
            // For an activity, ToastShowRunnable builds the toast later on its UI thread and
            // stores it back into toast; a finishing activity gets no toast.
            if (context is Activity) {
                if (!context.isFinishing) {
                    context.runOnUiThread(ToastShowRunnable(this, context, text, duration))
                }
            } else {
                toast = Toast.makeText(context, text, duration)
                toast!!.show()
            }
        } catch (e: Throwable) {
            // On failure the current toast is cancelled and cleared.
            try {
                toast?.cancel()
            } catch (e: Throwable) {
            }

            toast = null
        }
    }

    companion object Toaster {
        val instance: ToastManager = ToastManager()
    }

}
