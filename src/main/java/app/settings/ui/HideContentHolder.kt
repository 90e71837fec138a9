/*
 * Binds one switch that controls whether notification content is hidden from the lock screen,
 * reading its state from the specific activity settings or the global store. bind removes the
 * listener before setting the checked state, then attaches LockScreenToggleListener mode 0, which
 * saves changes to the same store.
 */
package app.settings.ui

import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBindings
import app.adapter.DiffAdapter
import app.effect.style.AdvancedStyle
import app.holder.BaseHolder
import app.util.SettingsFactory
import kim.uno.s8.R
import kim.uno.s8.activity.SpecificSettingsActivity

class HideContentHolder(owner: DiffAdapter) : BaseHolder<Any>(owner, R.layout.holder_common_advanced_hide_content_from_lock_screen) {
    val enableSwitch: SwitchCompat

    init {
        val root = itemView
        enableSwitch = ViewBindings.findChildViewById<SwitchCompat>(root, R.id.switch_enable)
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(R.id.switch_enable)))
        root as LinearLayout
    }
    
    override fun bind(item: Any, payloads: List<Any>) {
        enableSwitch.setOnCheckedChangeListener(null)
        // Uses the same store rule as HeadsUpBlockingHolder.settings, written inline because this
        // holder has no settings property.
        val settings = if (context2 is SpecificSettingsActivity) {
            (context2 as SpecificSettingsActivity).currentSettings()!!
        } else {
            SettingsFactory.load(context2)
        }
        enableSwitch.isChecked = AdvancedStyle.isContentHiddenFromLockScreen(settings)
        enableSwitch.setOnCheckedChangeListener(LockScreenToggleListener(this, 0))
    }
}
