/*
 * Handles a view click by branching on kind: 0 opens a confirm dialog showing the clicked
 * TextView's text, 1 dispatches an Action through the host's context, and any other value tries
 * the launcher's intents in turn. The target is cast to a different type in each branch, so kind
 * must match the target's real type or a ClassCastException is thrown.
 */
package app.hello

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.base.BaseScreen
import app.dialog.ConfirmDialog
import app.dispatch.Action
import app.dispatch.Dispatcher
import app.launcher.IntentLauncher
import app.notification.ui.FeedbackHost
import app.overlay.ToastManager

class TargetClickListener(val target: BaseScreen, val kind: Int) : View.OnClickListener {
   override fun onClick(view: View) {
       when (kind) {
           0 -> {
               val holder = target as ItemViewHolder
               val context = holder.requireContext()
               // The clicked view must be a TextView; its text becomes the dialog's message.
               val textView = view as TextView
               val confirmDialog = ConfirmDialog(context, textView.text.toString())
               // The callback is attached before show() so it is in place once the dialog appears.
               confirmDialog.callback = DialogCallback(holder, confirmDialog, 0)
               confirmDialog.show()
           }
           1 -> {
               val feedbackHost = target as FeedbackHost
               // The host's context must implement Dispatcher, or this cast fails.
               Dispatcher.dispatch(
                   feedbackHost.requireContext() as Dispatcher,
                   Action(2, feedbackHost),
                   6
               )
           }
           else -> {
               val intentLauncher = target as IntentLauncher
               val list: List<Intent?>? = intentLauncher.intents
               var iterator = if (list != null) list.iterator() else null
               // Start the first intent that can be launched; show a toast if none works.
               while (true) {
                   // A null intent list skips launching and goes straight to the toast.
                   if (iterator == null) {
                       val context = intentLauncher.requireContext()
                       ToastManager.instance.showToast(Toast.LENGTH_SHORT, context, "This device is not supported")
                       break
                   } else if (!iterator.hasNext()) {
                       val context2 = intentLauncher.requireContext()
                       ToastManager.instance.showToast(Toast.LENGTH_SHORT, context2, "This device is not supported")
                       break
                   } else {
                       // A throwing startActivity is swallowed and the loop tries the next intent.
                       // With three intents where the first throws, the second starts and the
                       // third is never tried.
                       try {
                           intentLauncher.requireContext().startActivity(iterator.next() as Intent?)
                           break
                       } catch (_: Throwable) {
                       }
                   }
               }
           }
       }
   }
}
