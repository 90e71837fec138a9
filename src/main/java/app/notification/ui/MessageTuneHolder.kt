/*
 * Binds a row of notification design controls to the stored ripple2 values and gives each control
 * a listener that receives this holder. On every bind, each switch, seek bar and label is
 * refreshed from getSettings() using a per-key default, and the dependent containers are shown or
 * hidden to match. The listeners can read and write through getSettings() and saveSettings(),
 * which choose between the activity's own settings object and SettingsFactory based on the hosting
 * context. View lookups run once, at construction, and fail fast with the missing resource name.
 */
package app.notification.ui

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.concurrent.futures.b_2
import app.base.BaseHolder
import app.base.HolderAdapter
import app.design.DesignStyles
import app.hello.ColorExtractListener
import app.hello.MessageSizeClickListener
import app.hello.OnlyLockScreenListener
import app.hello.PortraitOnlyListener
import app.hello.RemoveTopMarginListener
import app.settings.SettingsFactory
import app.settings.ui.BlockingToggleListener
import app.util.ViewTinter
import kim.uno.s8.R
import kim.uno.s8.activity.SpecificSettingsActivity
import kim.uno.s8.item.SpecificSettings
import kotlin.math.max

/**
 * The holder keeps no per-item state. Every value shown comes from the settings store at bind
 * time, so rebinding after a save reflects the saved values.
 */
class MessageTuneHolder(adapter: HolderAdapter) :
    BaseHolder<Any>(adapter, R.layout.holder_notification_design_ripple_2_message_tune) {

    /**
     * Property initializers and init blocks run in declaration order. The margin-container check
     * below therefore runs after this lookup and before tuneMarginContainer.
     */
    val colorSelectorContainer: LinearLayout = itemView.findViewById(R.id.container_color_selector) ?: missingView(R.id.container_color_selector)

    // The margin container must exist in the layout even though it is not kept
    init {
        // The result is discarded. The line only makes construction fail with the resource name if
        // the id is absent from the layout.
        itemView.findViewById<LinearLayout>(R.id.container_margin) ?: missingView(R.id.container_margin)
    }

    val tuneMarginContainer: RelativeLayout = itemView.findViewById(R.id.container_tune_margin) ?: missingView(R.id.container_tune_margin)
    val durationSeek: SeekBar = itemView.findViewById(R.id.seek_duration) ?: missingView(R.id.seek_duration)
    val marginVerticalSeek: SeekBar = itemView.findViewById(R.id.seek_margin_vertical) ?: missingView(R.id.seek_margin_vertical)
    val roundedSizeSeek: SeekBar = itemView.findViewById(R.id.seek_rounded_size) ?: missingView(R.id.seek_rounded_size)
    val sizeSeek: SeekBar = itemView.findViewById(R.id.seek_size) ?: missingView(R.id.seek_size)
    val transparencySeek: SeekBar = itemView.findViewById(R.id.seek_transparency) ?: missingView(R.id.seek_transparency)
    val alignBottomSwitch: SwitchCompat = itemView.findViewById(R.id.switch_align_bottom) ?: missingView(R.id.switch_align_bottom)
    val colorExtractSwitch: SwitchCompat = itemView.findViewById(R.id.switch_color_extract) ?: missingView(R.id.switch_color_extract)
    val enableMarginSwitch: SwitchCompat = itemView.findViewById(R.id.switch_enable_margin) ?: missingView(R.id.switch_enable_margin)
    val landscapeOnlySwitch: SwitchCompat = itemView.findViewById(R.id.switch_landscape_only) ?: missingView(R.id.switch_landscape_only)
    val onlyOnLockScreenSwitch: SwitchCompat = itemView.findViewById(R.id.switch_only_on_lock_screen) ?: missingView(R.id.switch_only_on_lock_screen)
    val overlaysOnLockScreenSwitch: SwitchCompat = itemView.findViewById(R.id.switch_overlays_on_lock_screen) ?: missingView(R.id.switch_overlays_on_lock_screen)
    val portraitOnlySwitch: SwitchCompat = itemView.findViewById(R.id.switch_portrait_only) ?: missingView(R.id.switch_portrait_only)
    val removeTopMarginSwitch: SwitchCompat = itemView.findViewById(R.id.switch_remove_top_margin) ?: missingView(R.id.switch_remove_top_margin)
    val backgroundColorText: TextView = itemView.findViewById(R.id.tv_background_color) ?: missingView(R.id.tv_background_color)
    val durationText: TextView = itemView.findViewById(R.id.tv_duration) ?: missingView(R.id.tv_duration)
    val marginVerticalText: TextView = itemView.findViewById(R.id.tv_margin_vertical) ?: missingView(R.id.tv_margin_vertical)
    val messageColorText: TextView = itemView.findViewById(R.id.tv_message_color) ?: missingView(R.id.tv_message_color)
    val roundedSizeText: TextView = itemView.findViewById(R.id.tv_rounded_size) ?: missingView(R.id.tv_rounded_size)
    val sizeText: TextView = itemView.findViewById(R.id.tv_size) ?: missingView(R.id.tv_size)
    val transparencyText: TextView = itemView.findViewById(R.id.tv_transparency) ?: missingView(R.id.tv_transparency)
    val backgroundColorView: View = itemView.findViewById(R.id.v_background_color) ?: missingView(R.id.v_background_color)
    val messageColorView: View = itemView.findViewById(R.id.v_message_color) ?: missingView(R.id.v_message_color)

    // The root view of this layout is expected to be a LinearLayout
    init {
        // If the root view is not a LinearLayout, this cast throws ClassCastException during
        // construction, before bind can run.
        itemView as LinearLayout
    }

    /**
     * Returning Nothing lets each `?:` lookup above keep a non-null type. The thrown message uses
     * the full resource name rather than the numeric id.
     */
    private fun missingView(id: Int): Nothing {
        val name = itemView.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $name")
    }

    /**
     * Neither item nor payloads is read. Every control is rebuilt from getSettings() on each call,
     * and each setup step fetches the settings again.
     */
    override fun bind(item: Any, payloads: List<Any?>) {
        setupColorExtract()
        setupRemoveTopMargin()
        setupAlignBottom()
        setupPortraitOnly()
        setupLandscapeOnly()
        setupOverlaysOnLockScreen()
        setupOnlyOnLockScreen()
        setupTransparency()
        setupDuration()
        setupSize()
        setupRoundedSize()
        setupEnableMargin()
        setupMarginVertical()
    }

    private fun setupColorExtract() {
        // The listener is removed first because setting isChecked fires any attached
        // OnCheckedChangeListener. Without this, a rebind would pass the stored value back to the
        // old listener as if the user had toggled it.
        colorExtractSwitch.setOnCheckedChangeListener(null)
        colorExtractSwitch.isChecked = DesignStyles.ripple2.getBoolean(getSettings(), "colorExtractEnable", true)
        colorExtractSwitch.setOnCheckedChangeListener(ColorExtractListener(this))
        // The key and default here are the same as the switch's, so the colour selectors are
        // hidden exactly when extraction is on and shown when it is off.
        colorSelectorContainer.visibility = if (DesignStyles.ripple2.getBoolean(getSettings(), "colorExtractEnable", true))
            View.GONE else View.VISIBLE
        val backgroundColor = DesignStyles.ripple2.getInt(getSettings(), "backgroundColor", Color.parseColor("#ececec"))
        // Label shows the RGB hex value followed by the alpha as a percentage
        val backgroundHex = String.format("%06X", 0xFFFFFF and backgroundColor)
        b_2.c(backgroundHex, " ", (Color.alpha(backgroundColor) / 255f * 100f).toInt(), "%", backgroundColorText)
        // A six-digit colour string parses as fully opaque, so the preview swatch always shows the
        // colour without its alpha, even though the label reports the alpha. The default #ececec
        // parses with alpha 255, which is 100%.
        val color = Color.parseColor("#$backgroundHex")
        ViewTinter.tint(backgroundColorView, color)
        backgroundColorView.setOnClickListener(BackgroundColorClickListener(this))
        // The message colour follows the same hex, percentage and opaque-tint steps as the
        // background colour, with #1a1a1a as its default.
        val messageColor = DesignStyles.ripple2.getInt(getSettings(), "messageColor", Color.parseColor("#1a1a1a"))
        val messageHex = String.format("%06X", 0xFFFFFF and messageColor)
        b_2.c(messageHex, " ", (Color.alpha(messageColor) / 255f * 100f).toInt(), "%", messageColorText)
        val messageTint = Color.parseColor("#$messageHex")
        ViewTinter.tint(messageColorView, messageTint)
        messageColorView.setOnClickListener(MessageColorClickListener(this))
    }

    private fun setupRemoveTopMargin() {
        removeTopMarginSwitch.setOnCheckedChangeListener(null)
        removeTopMarginSwitch.isChecked = DesignStyles.ripple2.getBoolean(getSettings(), "removeTopMarginEnable", false)
        removeTopMarginSwitch.setOnCheckedChangeListener(RemoveTopMarginListener(this))
    }

    private fun setupAlignBottom() {
        alignBottomSwitch.setOnCheckedChangeListener(null)
        alignBottomSwitch.isChecked = DesignStyles.ripple2.getBoolean(getSettings(), "enableAlignBottom", false)
        // This is the only switch here wired to a listener from the app.settings.ui package rather
        // than one from app.hello or this package. The null-then-set order still applies.
        alignBottomSwitch.setOnCheckedChangeListener(BlockingToggleListener(this))
    }

    private fun setupPortraitOnly() {
        portraitOnlySwitch.setOnCheckedChangeListener(null)
        portraitOnlySwitch.isChecked = DesignStyles.ripple2.getBoolean(getSettings(), "enablePortraitOnly", false)
        portraitOnlySwitch.setOnCheckedChangeListener(PortraitOnlyListener(this))
    }

    private fun setupLandscapeOnly() {
        landscapeOnlySwitch.setOnCheckedChangeListener(null)
        landscapeOnlySwitch.isChecked = DesignStyles.ripple2.getBoolean(getSettings(), "enableLandscapeOnly", false)
        landscapeOnlySwitch.setOnCheckedChangeListener(LandscapeOnlyListener(this))
    }

    private fun setupOverlaysOnLockScreen() {
        overlaysOnLockScreenSwitch.setOnCheckedChangeListener(null)
        // This switch and the removal of its listener follow the same pattern as the others. It is
        // the one lock-screen switch whose default is true.
        overlaysOnLockScreenSwitch.isChecked = DesignStyles.ripple2.getBoolean(getSettings(), "enableOverlaysOnLockScreen", true)
        overlaysOnLockScreenSwitch.setOnCheckedChangeListener(OverlaysLockListener(this))
    }

    private fun setupOnlyOnLockScreen() {
        onlyOnLockScreenSwitch.setOnCheckedChangeListener(null)
        onlyOnLockScreenSwitch.isChecked = DesignStyles.ripple2.getBoolean(getSettings(), "enableOverlaysOnLockScreenOnly", false)
        onlyOnLockScreenSwitch.setOnCheckedChangeListener(OnlyLockScreenListener(this))
    }

    private fun setupTransparency() {
        val listener = TransparencyClickListener(this)
        transparencyText.setOnClickListener(listener)
        // The stored value is shown as entered. SeekBar.setProgress clamps to the bar's range, so
        // the label and the thumb can disagree if the stored value falls outside it.
        val transparency = DesignStyles.ripple2.getInt(getSettings(), "transparency", 100)
        transparencyText.text = transparency.toString()
        transparencySeek.progress = transparency
        transparencySeek.setOnSeekBarChangeListener(TransparencySeekListener(this))
    }

    private fun setupDuration() {
        val listener = TextClickListener(this)
        durationText.setOnClickListener(listener)
        // max(…, 1) lifts a stored 0 or a negative value to 1. A stored 0 is therefore shown and
        // set as 1, but it is not written back here.
        val duration = max(DesignStyles.ripple2.getInt(getSettings(), "messageDuration", 5), 1)
        durationText.text = duration.toString()
        durationSeek.progress = duration
        durationSeek.setOnSeekBarChangeListener(DurationSeekListener(this))
    }

    private fun setupSize() {
        val listener = MessageSizeClickListener(this)
        sizeText.setOnClickListener(listener)
        // Size is floored at 1 in the same way as duration, and its default is already 1.
        val size = max(DesignStyles.ripple2.getInt(getSettings(), "messageSize", 1), 1)
        sizeText.text = size.toString()
        sizeSeek.progress = size
        sizeSeek.setOnSeekBarChangeListener(MessageSizeSeekListener(this))
    }

    private fun setupRoundedSize() {
        val listener = RoundedSizeClickListener(this)
        roundedSizeText.setOnClickListener(listener)
        // Unlike duration and size, the corner radius has no lower floor, so a stored 0 is shown
        // as 0.
        val size = DesignStyles.ripple2.getInt(getSettings(), "roundedCorners", 20)
        roundedSizeText.text = size.toString()
        roundedSizeSeek.progress = size
        roundedSizeSeek.setOnSeekBarChangeListener(RoundedSizeSeekListener(this))
    }

    private fun setupEnableMargin() {
        enableMarginSwitch.setOnCheckedChangeListener(null)
        enableMarginSwitch.isChecked = DesignStyles.ripple2.getBoolean(getSettings(), "enableMargin", false)
        enableMarginSwitch.setOnCheckedChangeListener(EnableMarginListener(this))
        // The sense is the reverse of the colour selector: the tuning container is visible only
        // while the margin switch is on.
        tuneMarginContainer.visibility = if (DesignStyles.ripple2.getBoolean(getSettings(), "enableMargin", false))
            View.VISIBLE else View.GONE
    }

    private fun setupMarginVertical() {
        val listener = MarginVerticalClickListener(this)
        marginVerticalText.setOnClickListener(listener)
        val margin = DesignStyles.ripple2.getInt(getSettings(), "marginVertical", 0)
        marginVerticalText.text = margin.toString()
        // The seek bar is centred on zero, so negative margins sit left of the middle
        marginVerticalSeek.progress = margin + (marginVerticalSeek.max / 2)
        marginVerticalSeek.setOnSeekBarChangeListener(MarginVerticalSeekListener(this))
    }

    /**
     * Inside SpecificSettingsActivity this uses that activity's settings object, and the !! throws
     * if the activity returns null. Any other context loads settings through SettingsFactory.
     */
    fun getSettings(): SpecificSettings {
        return when (val ctx = context) {
            is SpecificSettingsActivity -> ctx.specificSettings()!!
            else -> SettingsFactory.load(ctx)
        }
    }

    /**
     * This mirrors getSettings: an activity-scoped object is written back with update, and any
     * other context is persisted with save.
     */
    fun saveSettings(settings: SpecificSettings) {
        val ctx = context
        if (ctx is SpecificSettingsActivity) SettingsFactory.update(ctx, settings)
        else SettingsFactory.save(ctx, settings)
    }
}
