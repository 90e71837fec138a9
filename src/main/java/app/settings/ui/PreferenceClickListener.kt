/*
 * Click handler whose mode picks one action. Mode 0 opens a web page in a Custom Tab. Modes 1 and
 * 2 open a ConfirmDialog titled with the clicked TextView's text and hand the confirm action to a
 * mode-0 listener. Any other mode opens a color picker seeded with the stored bookmark message
 * color. Each mode casts owner to a fixed holder type, and modes 1 and 2 also require the clicked
 * view to be a TextView.
 */
package app.settings.ui

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import app.callback.ColorSelectedCallback
import app.dialog.ConfirmDialog
import app.effect.style.BookmarkStyle
import app.hello.HostActivity
import app.hello.LandscapeOnlyListener
import app.holder.BaseHolder
import app.notification.ui.BigIconTuneHolder
import app.notification.ui.BookmarkTuneHolder
import app.notification.ui.ColorPickedListener
import app.notification.ui.SeekBarStyleHandler
import app.overlay.ColorPickerDialog

class PreferenceClickListener(
    val owner: BaseHolder<*>,
    val mode: Int
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val holder = owner as HeadsUpBlockingHolder
                // The Custom Tab is built by hand and launched with startActivity, passing the
                // start animation bundle explicitly along with the intent.
                val customTabs = CustomTabsIntent.Builder()
                customTabs.setToolbarColor(Color.parseColor("#1a1a1a"))
                val customTabsIntent = customTabs.build()
                customTabsIntent.intent.data = Uri.parse("https://www.youtube.com/watch?v=jlSqtqlCjzw")
                holder.context2.startActivity(
                    customTabsIntent.intent,
                    customTabsIntent.startAnimationBundle
                )
            }
            1 -> {
                val holder = owner as HostActivity
                // The dialog shows the clicked view's label; a view that is not a TextView throws
                // ClassCastException here.
                val text = (view as TextView).text.toString()
                ConfirmDialog(
                    holder.context2,
                    text
                ).apply {
                    // Inside apply, this is the ConfirmDialog, so the listener receives both the
                    // holder and the dialog.
                    onConfirm = LandscapeOnlyListener(holder, this, 0)
                }.show()
            }
            2 -> {
                val holder = owner as BigIconTuneHolder
                val text = (view as TextView).text.toString()
                ConfirmDialog(
                    holder.context2,
                    text
                ).apply {
                    onConfirm = SeekBarStyleHandler(holder, this, 0)
                }.show()
            }
            else -> {
                val holder = owner as BookmarkTuneHolder
                // When no messageColor is stored, the picker opens on the same color literal used
                // for the Custom Tab toolbar.
                val color = BookmarkStyle.getInt(
                    holder.settings,
                    "messageColor",
                    Color.parseColor("#1a1a1a")
                )
                ColorPickerDialog(
                    holder.context2,
                    color
                ).apply {
                    // Inside apply, this is the ColorPickerDialog, so the picked-color listener
                    // gets both the holder and the dialog, wrapped in the ColorSelectedCallback
                    // the dialog expects.
                    onColorSelected = ColorSelectedCallback(
                        ColorPickedListener(
                            holder,
                            this,
                            0
                        )
                    )
                }.show()
            }
        }
    }
}
