/*
 * Dispatches check changes for five settings switches by mode, and each branch stores one boolean
 * in the settings of the holder that owner is cast to. Mode 0 only saves the value. The other
 * branches also post a style-changed message, and modes 2 and 3 then show or hide a dependent
 * container, based on the value read back from settings.
 */
package app.settings.ui

import android.view.View
import android.widget.CompoundButton
import androidx.collection.ArrayMap
import app.activity.Dispatcher
import app.effect.style.AdvancedStyle
import app.effect.style.AppleDynamicIsland2Style
import app.effect.style.BigIconStyle
import app.holder.BaseHolder
import app.notification.ui.Apple15OptionsHolder
import app.notification.ui.BigIconTuneHolder
import app.notification.ui.DynamicIsland2TuneHolder
import app.notification.ui.RippleMessageHolder
import app.overlay.StyleChangeNotifier
import app.util.SettingsFactory
import kim.uno.s8.R
import kim.uno.s8.activity.SpecificSettingsActivity

/**
 * mode 0 is sound and vibration duplicate prevention, 1 is Apple15 bottom alignment, 2 is big icon
 * color extraction, 3 is dynamic island 2 margin, and any other value is the ripple message
 * toggle.
 */
class ColorToggleListener(
    val owner: BaseHolder<*>,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val holder = owner as HeadsUpBlockingHolder
                val settings = holder.settings
                // Unlike blocking in BlockingToggleListener mode 0, this flag is saved without
                // permission checks, service update or a rebind of the row.
                AdvancedStyle.putBoolean(settings, "disableSoundVibrationDuplicate", buttonView.isChecked)
                holder.saveSettings(settings)
            }
            1 -> {
                val holder = owner as Apple15OptionsHolder
                val settings = holder.settings
                // Stored as a string, so a checked switch becomes "true" in the apple15 map.
                val value = buttonView.isChecked.toString()
                if (settings.apple15 == null) {
                    settings.apple15 = ArrayMap()
                }
                settings.apple15?.put("enableAlignBottom", value)
                holder.saveSettings(settings)
                StyleChangeNotifier.notifyStyleChanged(
                    holder.context2,
                    settings,
                    holder.context2.getString(R.string.msg_style_changed)
                )
            }
            2 -> {
                val holder = owner as BigIconTuneHolder
                val settings = holder.settings
                BigIconStyle.putBoolean(settings, "colorExtractEnable", buttonView.isChecked)
                holder.saveSettings(settings)
                StyleChangeNotifier.notifyStyleChanged(
                    holder.context2,
                    settings,
                    holder.context2.getString(R.string.msg_style_changed)
                )
                // Visibility comes from the stored flag, not isChecked, so the manual color
                // container is hidden while extraction is on and shown when the key is absent,
                // because the default is false.
                holder.containerColor.visibility = if (BigIconStyle.getBoolean(settings, "colorExtractEnable", false)) View.GONE else View.VISIBLE
            }
            3 -> {
                val holder = owner as DynamicIsland2TuneHolder
                val settings = holder.settings
                AppleDynamicIsland2Style.putBoolean(settings, "enableMargin", buttonView.isChecked)
                holder.saveSettings(settings)
                StyleChangeNotifier.notifyStyleChanged(
                    holder.context2,
                    settings,
                    holder.context2.getString(R.string.msg_style_changed)
                )
                // Here the default is true, so a missing key leaves the margin tuning container
                // visible.
                holder.containerTuneMargin.visibility = if (AppleDynamicIsland2Style.getBoolean(settings, "enableMargin", true)) View.VISIBLE else View.GONE
            }
            else -> {
                val holder = owner as RippleMessageHolder
                val dispatcher = holder.context2 as Dispatcher
                val settings = holder.settings
                val value = buttonView.isChecked.toString()
                if (settings.ripple == null) {
                    settings.ripple = ArrayMap()
                }
                settings.ripple?.put("messageEnable", value)
                // Saved directly rather than through a holder method, with the same store choice
                // as the card branch in BlockingToggleListener.
                if (holder.context2 is SpecificSettingsActivity) {
                    SettingsFactory.saveSpecific(holder.context2, settings)
                } else {
                    SettingsFactory.save(holder.context2, settings)
                }
                StyleChangeNotifier.notifyStyleChanged(
                    holder.context2,
                    settings,
                    holder.context2.getString(R.string.msg_style_changed)
                )
            }
        }
    }
}
