package app.overlay

import android.content.Context
import android.widget.Toast

/**
 * Shows a toast and records it on the outer [ToastManager]; posted to the
 * activity's UI thread.
 */
class ToastShowRunnable(
    private val owner: ToastManager,
    private val context: Context,
    private val text: String,
    private val duration: Int
) : Runnable {
    /**
     * Runs on the UI thread, so the toast is created and stored there, replacing the owner's
     * reference.
     */
    override fun run() {
        val toast = Toast.makeText(context, text, duration)
        owner.toast = toast
        toast.show()
    }
}
