/*
 * Handles three switches by mode: heads-up prevention on the blocking row, rainbow color on the
 * lighting tune row, and portrait-only for the Apple15 options. Mode 0 mirrors
 * BlockingToggleListener mode 0. Enabling prevention clears blocking, saves, rebinds the row and
 * updates the service, while disabling it only saves. Only the last branch posts a style-changed
 * message.
 */
package app.settings.ui

import android.widget.CompoundButton
import androidx.collection.ArrayMap
import app.effect.style.AdvancedStyle
import app.effect.style.EdgeLightingHelper
import app.hello.HelloLightingTuneHolder
import app.holder.BaseHolder
import app.notification.ui.Apple15OptionsHolder
import app.overlay.StyleChangeNotifier
import app.util.ServiceUpdater
import kim.uno.s8.R

class HeadsUpToggleListener(
    val owner: BaseHolder<*>,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val holder = owner as HeadsUpBlockingHolder
                if (isChecked) {
                    val settings = holder.settings
                    AdvancedStyle.putBoolean(settings, "heads_up_prevent", buttonView.isChecked)
                    // Clearing blocking and then rebinding the row keeps at most one of the two
                    // switches checked.
                    AdvancedStyle.putBoolean(settings, "blockingSystemHeadsUpEnable", false)
                    holder.saveSettings(settings)
                    holder.adapter.notifyItemChanged(holder.bindingAdapterPosition)
                    ServiceUpdater.update(holder.context2)
                } else {
                    val settings = holder.settings
                    AdvancedStyle.putBoolean(settings, "heads_up_prevent", buttonView.isChecked)
                    holder.saveSettings(settings)
                }
            }
            1 -> {
                val holder = owner as HelloLightingTuneHolder
                val settings = holder.settings
                // The rainbow flag is saved without a style-changed message, unlike the Apple15
                // branch.
                EdgeLightingHelper.setBoolean(
                    settings, 
                    "rainbowColorEnable", 
                    buttonView.isChecked
                )
                holder.saveSettings(settings)
            }
            else -> {
                val holder = owner as Apple15OptionsHolder
                val settings = holder.settings
                val value = buttonView.isChecked.toString()
                if (settings.apple15 == null) {
                    settings.apple15 = ArrayMap()
                }
                // Portrait-only and landscape-only are separate keys, and LockScreenToggleListener
                // mode 1 writes the landscape one; this branch does not touch that key.
                settings.apple15?.put("enablePortraitOnly", value)
                holder.saveSettings(settings)
                StyleChangeNotifier.notifyStyleChanged(
                    holder.context2,
                    settings,
                    holder.context2.getString(R.string.msg_style_changed)
                )
            }
        }
    }
}
