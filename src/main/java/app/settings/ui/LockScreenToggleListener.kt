/*
 * Routes check changes for five switches by mode, casting owner to the matching holder and storing
 * the switch state as a flag. Mode 0 picks the settings store itself and saves with
 * SettingsFactory. The other branches use their holder's settings and saveSettings, then post a
 * style-changed message, and modes 2 and 3 also show or hide a dependent container.
 */
package app.settings.ui

import android.view.View
import android.widget.CompoundButton
import androidx.collection.ArrayMap
import app.effect.style.AppleDynamicIslandStyle
import app.effect.style.CardStyle
import app.holder.BaseHolder
import app.notification.ui.Apple15OptionsHolder
import app.notification.ui.CardTuneHolder
import app.notification.ui.DynamicIslandMessageTuneHolder
import app.notification.ui.SamsungOptionsHolder
import app.overlay.StyleChangeNotifier
import app.prefs.SamsungSettingsInitializer
import app.util.SettingsFactory
import kim.uno.s8.R
import kim.uno.s8.activity.SpecificSettingsActivity

/**
 * mode 0 is hide content from the lock screen, 1 is Apple15 landscape-only, 2 is card color
 * extraction, 3 is dynamic island margin, and any other value is Samsung overlays on the lock
 * screen only.
 */
class LockScreenToggleListener(
    val owner: BaseHolder<*>,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val holder = owner as HideContentHolder
                // This must match the store choice in HideContentHolder.bind, or the saved value
                // would not be what the next bind reads.
                val settings = if (holder.context2 is SpecificSettingsActivity) {
                    (holder.context2 as SpecificSettingsActivity).currentSettings()!!
                } else {
                    SettingsFactory.load(holder.context2)
                }
                val value = buttonView.isChecked.toString()
                // The advanced map is created empty on first use so the string value has a place
                // to go.
                if (settings.advanced == null) {
                    settings.advanced = ArrayMap()
                }
                settings.advanced?.put("hideContentFromLockScreenEnable", value)
                if (holder.context2 is SpecificSettingsActivity) {
                    SettingsFactory.saveSpecific(holder.context2, settings)
                } else {
                    SettingsFactory.save(holder.context2, settings)
                }
            }
            1 -> {
                val holder = owner as Apple15OptionsHolder
                val settings = holder.settings
                val value = buttonView.isChecked.toString()
                if (settings.apple15 == null) {
                    settings.apple15 = ArrayMap()
                }
                settings.apple15?.put("enableLandscapeOnly", value)
                holder.saveSettings(settings)
                StyleChangeNotifier.notifyStyleChanged(
                    holder.context2,
                    settings,
                    holder.context2.getString(R.string.msg_style_changed)
                )
            }
            2 -> {
                val holder = owner as CardTuneHolder
                val settings = holder.settings
                CardStyle.putBoolean(settings, "colorExtractEnable", buttonView.isChecked)
                holder.saveSettings(settings)
                StyleChangeNotifier.notifyStyleChanged(
                    holder.context2,
                    settings,
                    holder.context2.getString(R.string.msg_style_changed)
                )
                // As with the big icon, the manual color container is hidden while extraction is
                // on and shown by default when the key is absent.
                holder.containerColor.visibility = if (CardStyle.getBoolean(settings, "colorExtractEnable", false)) View.GONE else View.VISIBLE
            }
            3 -> {
                val holder = owner as DynamicIslandMessageTuneHolder
                val settings = holder.settings
                AppleDynamicIslandStyle.putBoolean(settings, "enableMargin", buttonView.isChecked)
                holder.saveSettings(settings)
                StyleChangeNotifier.notifyStyleChanged(
                    holder.context2,
                    settings,
                    holder.context2.getString(R.string.msg_style_changed)
                )
                // The default of true keeps the margin tuning container visible when no value is
                // stored.
                holder.containerTuneMargin.visibility = if (AppleDynamicIslandStyle.getBoolean(settings, "enableMargin", true)) View.VISIBLE else View.GONE
            }
            else -> {
                val holder = owner as SamsungOptionsHolder
                val settings = holder.settings
                val value = buttonView.isChecked.toString()
                // The safe call below writes only if the initializer has left samsung non-null.
                if (settings.samsung == null) {
                    SamsungSettingsInitializer.initialize(settings)
                }
                settings.samsung?.put("enableOverlaysOnLockScreenOnly", value)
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
