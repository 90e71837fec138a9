/*
 * Binds a settings row with a link and three switches: system heads-up blocking, sound and
 * vibration duplicate prevention, and heads-up prevention, which is shown only on Android O and
 * later. Settings come from SpecificSettingsActivity's current settings when the context is that
 * activity, and from the global store otherwise, and saveSettings writes to the same store. bind
 * detaches each switch's listener before setting its state, so restoring the stored value triggers
 * no save, and then attaches a mode-0 toggle listener that edits settings and calls saveSettings.
 */
package app.settings.ui

import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBindings
import app.adapter.DiffAdapter
import app.effect.style.AdvancedStyle
import app.holder.BaseHolder
import app.util.SettingsFactory
import kim.uno.s8.R
import kim.uno.s8.activity.SpecificSettingsActivity
import kim.uno.s8.item.SpecificSettings

class HeadsUpBlockingHolder(owner: DiffAdapter) : BaseHolder<Any>(owner, R.layout.holder_common_advanced_blocking_system_heads_up) {
    val linkContainer: LinearLayout
    val blockingSwitch: SwitchCompat
    val soundDuplicateSwitch: SwitchCompat
    val oreoContainer: LinearLayout
    val headsUpSwitch: SwitchCompat

    init {
        val root = itemView
        // Every view of the layout must exist, as in generated view binding code
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))
        // The headline container is looked up only to require that it exists; no reference to it
        // is kept.
        ViewBindings.findChildViewById<LinearLayout>(root, R.id.container_first_child_headline)
            ?: missing(R.id.container_first_child_headline)
        oreoContainer = ViewBindings.findChildViewById<LinearLayout>(root, R.id.container_oreo)
            ?: missing(R.id.container_oreo)
        linkContainer = ViewBindings.findChildViewById<LinearLayout>(root, R.id.link)
            ?: missing(R.id.link)
        blockingSwitch = ViewBindings.findChildViewById<SwitchCompat>(root, R.id.switch_blocking_system_heads_up)
            ?: missing(R.id.switch_blocking_system_heads_up)
        headsUpSwitch = ViewBindings.findChildViewById<SwitchCompat>(root, R.id.switch_blocking_system_heads_up_2)
            ?: missing(R.id.switch_blocking_system_heads_up_2)
        soundDuplicateSwitch = ViewBindings.findChildViewById<SwitchCompat>(root, R.id.switch_sound_duplicate_prevent)
            ?: missing(R.id.switch_sound_duplicate_prevent)
        root as LinearLayout
    }
    
    /**
     * Computed on every access rather than cached, so each listener keeps one result in a local,
     * changes it, and passes that same instance to saveSettings. Inside SpecificSettingsActivity,
     * currentSettings() must be non-null.
     */
    val settings: SpecificSettings
        get() {
            return if (context2 is SpecificSettingsActivity) {
                (context2 as SpecificSettingsActivity).currentSettings()!!
            } else {
                SettingsFactory.load(context2)
            }
        }
    
    fun saveSettings(settings: SpecificSettings) {
        if (context2 is SpecificSettingsActivity) {
            SettingsFactory.saveSpecific(context2, settings)
        } else {
            SettingsFactory.save(context2, settings)
        }
    }
    
    override fun bind(item: Any, payloads: List<Any>) {
        linkContainer.setOnClickListener(PreferenceClickListener(this, 0))
        // Clearing the listener first keeps the programmatic isChecked below from calling
        // BlockingToggleListener and saving again; the other two switches follow the same pattern.
        blockingSwitch.setOnCheckedChangeListener(null)
        blockingSwitch.isChecked = AdvancedStyle.isBlockingSystemHeadsUpEnabled(context2, settings)
        blockingSwitch.setOnCheckedChangeListener(BlockingToggleListener(this, 0))
        soundDuplicateSwitch.setOnCheckedChangeListener(null)
        soundDuplicateSwitch.isChecked = AdvancedStyle.getBoolean(settings, "disableSoundVibrationDuplicate", false)
        soundDuplicateSwitch.setOnCheckedChangeListener(ColorToggleListener(this, 0))
        // The heads-up prevention row is hidden on pre-O devices.
        oreoContainer.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.VISIBLE else View.GONE
        headsUpSwitch.setOnCheckedChangeListener(null)
        // On pre-O devices the switch is forced off whatever the stored flag says.
        headsUpSwitch.isChecked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AdvancedStyle.getBoolean(settings, "heads_up_prevent", false)
        headsUpSwitch.setOnCheckedChangeListener(HeadsUpToggleListener(this, 0))
    }
}
