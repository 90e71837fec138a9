/*
 * Handles check changes for four settings switches, choosing the branch by mode and casting owner
 * to the holder type that mode expects, so a mode paired with the wrong holder throws
 * ClassCastException. Every branch reads the holder's settings, stores the switch state, and
 * persists it, and three of the four then post a style-changed message. Mode 0 keeps system
 * heads-up blocking and heads-up prevention mutually exclusive, and turning blocking on is allowed
 * only after the service and permission checks pass.
 */
package app.settings.ui

import android.widget.CompoundButton
import androidx.collection.ArrayMap
import app.activity.Dispatcher
import app.effect.style.AdvancedStyle
import app.hello.PunchOptionsHolder
import app.holder.BaseHolder
import app.notification.ui.CardEnableHolder
import app.notification.ui.Ripple2OptionsHolder
import app.overlay.StyleChangeNotifier
import app.prefs.PunchSettingsInitializer
import app.util.PermissionChecker
import app.util.ServiceUpdater
import app.util.SettingsFactory
import kim.uno.s8.R
import kim.uno.s8.activity.SpecificSettingsActivity

/**
 * mode picks the branch in onCheckedChanged: 0 is heads-up blocking, 1 is punch lock-screen
 * overlays, 2 is card enable, and any other value is ripple2 bottom alignment.
 */
class BlockingToggleListener(
    val owner: BaseHolder<*>,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val holder = owner as HeadsUpBlockingHolder
                if (isChecked) {
                    // Turning blocking on needs the service enabled and the permission granted; if
                    // either check fails, the switch is reverted and a permission dialog is shown
                    // instead.
                    if (PermissionChecker.isServiceEnabled(holder.context2)
                        && PermissionChecker.isPermissionGranted(holder.context2)) {
                        val settings = holder.settings
                        AdvancedStyle.putBoolean(
                            settings,
                            "blockingSystemHeadsUpEnable",
                            buttonView.isChecked
                        )
                        // Enabling blocking clears heads_up_prevent, the counterpart of
                        // HeadsUpToggleListener mode 0, so at most one of the two stays on.
                        AdvancedStyle.putBoolean(settings, "heads_up_prevent", false)
                        holder.saveSettings(settings)
                        // Rebinding the row makes the heads-up prevention switch show the flag
                        // that was just cleared.
                        holder.adapter.notifyItemChanged(holder.bindingAdapterPosition)
                        ServiceUpdater.update(holder.context2)
                    } else {
                        // If the stored value is false, setting isChecked re-enters this listener
                        // with isChecked false, which takes the else branch and stores false
                        // again.
                        buttonView.isChecked = AdvancedStyle.isBlockingSystemHeadsUpEnabled(holder.context2, holder.settings)
                        PermissionChecker.createPermissionDialog(holder.context2, 4).show()
                    }
                } else {
                    // Turning blocking off needs no permission and leaves heads_up_prevent, the
                    // adapter and the service untouched.
                    val settings = holder.settings
                    AdvancedStyle.putBoolean(
                        settings,
                        "blockingSystemHeadsUpEnable",
                        buttonView.isChecked
                    )
                    holder.saveSettings(settings)
                }
            }
            1 -> {
                val holder = owner as PunchOptionsHolder
                val settings = holder.settings
                // Values in these maps are strings, so a checked switch is stored as "true".
                val value = buttonView.isChecked.toString()
                // The safe call below writes only if punch is non-null once the initializer has
                // run.
                if (settings.punch == null) {
                    PunchSettingsInitializer.initialize(settings)
                }
                settings.punch?.put("enableOverlaysOnLockScreen", value)
                holder.saveSettings(settings)
                StyleChangeNotifier.notifyStyleChanged(
                    holder.context2,
                    settings,
                    holder.context2.getString(R.string.msg_style_changed)
                )
            }
            2 -> {
                val holder = owner as CardEnableHolder
                val dispatcher = holder.context2 as Dispatcher
                val settings = holder.settings
                val value = buttonView.isChecked.toString()
                if (settings.card == null) {
                    settings.card = ArrayMap()
                }
                settings.card?.put("enable", value)
                // The card branch saves directly rather than through the holder, using the
                // specific store when hosted in SpecificSettingsActivity and the global store
                // otherwise.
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
            else -> {
                val holder = owner as Ripple2OptionsHolder
                val settings = holder.settings
                val value = buttonView.isChecked.toString()
                // The ripple2 map is created empty on first use so the put below has a target.
                if (settings.ripple2 == null) {
                    settings.ripple2 = ArrayMap()
                }
                settings.ripple2?.put("enableAlignBottom", value)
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
