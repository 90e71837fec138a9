/*
 * A list holder for the dynamic island message row, which holds an enable switch and a tune area.
 * Construction looks up both views and fails at once if either is missing. Each bind sets the
 * switch from the stored "messageEnable" flag and then attaches the listeners tagged 3. Settings
 * come from the hosting activity when there is one.
 */
package app.notification.ui

import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBindings

import kim.uno.s8.R
import kim.uno.s8.activity.SpecificSettingsActivity
import kim.uno.s8.item.SpecificSettings
import app.adapter.BaseHolder
import app.adapter.DiffAdapter
import app.effect.style.AppleDynamicIsland2Style
import app.hello.SwitchChangeListener2
import app.hello.ClickListener
import app.hello.SettingsFactory

class MessageStyleHolder(adapter: DiffAdapter) : BaseHolder<Any>(adapter, R.layout.holder_notification_design_dynamic_island_2_message) {
    val messageSwitch: SwitchCompat
    val tuneLayout: RelativeLayout

    init {
        val root = itemView
        val tune = ViewBindings.findChildViewById<RelativeLayout>(root, R.id.rl_tune)
        // The switch is looked up only when the tune layout exists, so if both are missing,
        // rl_tune is the one named in the error.
        val switch = if (tune != null) ViewBindings.findChildViewById<SwitchCompat>(root, R.id.switch_message) else null
        if (tune == null || switch == null) {
            // Report the first view that could not be found
            val missingId = if (tune == null) R.id.rl_tune else R.id.switch_message
            val resourceName = root.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        // The layout root is expected to be a LinearLayout
        root as LinearLayout
        messageSwitch = switch
        tuneLayout = tune
    }

    override fun bind(item: Any, payloads: List<Any>) {
        // The old listener is detached before isChecked is set, so a recycled holder does not fire
        // it and write back the value that was just loaded.
        messageSwitch.setOnCheckedChangeListener(null)

        val specificSettings = loadSettings()
        // A missing key reads as false, so the switch shows off.
        messageSwitch.isChecked = AppleDynamicIsland2Style.getBoolean(specificSettings, "messageEnable", false)

        messageSwitch.setOnCheckedChangeListener(SwitchChangeListener2(this, 3))

        tuneLayout.setOnClickListener(ClickListener(3, this))
    }

    fun loadSettings(): SpecificSettings {
        // Inside a SpecificSettingsActivity its settings are used, and the !! throws
        // NullPointerException if it returns null. Any other context loads them through
        // SettingsFactory.
        return if (getContext() is SpecificSettingsActivity) {
            (getContext() as SpecificSettingsActivity).getSpecificSettings()!!
        } else {
            SettingsFactory.load(getContext())
        }
    }
}
