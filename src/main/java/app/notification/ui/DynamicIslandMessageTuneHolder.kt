/*
 * Binds the message tuning panel of the dynamic island style: each call to bind reads every option
 * from the current settings through AppleDynamicIslandStyle, pushes the value into its switch,
 * seek bar or label, and then attaches a listener that is handed this holder. Switch listeners are
 * detached before the stored checked state is restored and reattached afterwards. The settings
 * getter and saveSettings both branch on whether the context is a SpecificSettingsActivity, so
 * reads and writes go to the same store. All views are looked up once, when the holder is built,
 * through requireView, which throws if an id is absent from the layout.
 */
package app.notification.ui

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.effect.style.AppleDynamicIslandStyle
import app.hello.ActionClickListener
import app.hello.LandscapeOnlyCheckedListener
import app.hello.NotchWidthClickListener
import app.hello.OnLockScreenOnlyCheckedListener
import app.hello.OverlaysOnLockScreenCheckedListener
import app.hello.PortraitOnlyCheckedListener
import app.hello.RoundedSizeClickListener
import app.hello.StrokeColorClickListener
import app.hello.StrokeEnableCheckedListener
import app.overlay.OverlayUtils
import app.settings.ui.ColorExtractCheckedListener
import app.settings.ui.EnableMarginMessageCheckedListener
import app.common.ClickListener
import app.binding.ViewFinder
import app.settings.SettingsFactory
import app.widget.StrokeWidthClickListener
import app.adapter.HolderAdapter
import app.design.MarginVerticalClickListener
import kim.uno.s8.R
import kim.uno.s8.activity.SpecificSettingsActivity
import kim.uno.s8.item.SpecificSettings
import app.holder.BaseHolder
import app.util.DisplayUtils
import app.util.tint

/**
 * Listeners created in bind take this holder, so they can reach its views, settings and
 * saveSettings.
 */
class DynamicIslandMessageTuneHolder(adapter: HolderAdapter) :
    BaseHolder<Any>(adapter, R.layout.holder_notification_design_dynamic_island_message_tune) {
    /**
     * Shown only while colour extraction is off; bind sets its visibility at the end.
     */
    val containerColorSelector: LinearLayout = requireView(R.id.container_color_selector)

    init {
        // the margin container only has to be present in the layout
        requireView<LinearLayout>(R.id.container_margin)
    }

    /**
     * Hidden whenever the stored enableMargin flag is false; see bind.
     */
    val containerTuneMargin: RelativeLayout = requireView(R.id.container_tune_margin)

    val seekDuration: SeekBar = requireView(R.id.seek_duration)
    val seekMarginHorizontal: SeekBar = requireView(R.id.seek_margin_horizontal)
    val seekMarginHorizontal2: SeekBar = requireView(R.id.seek_margin_horizontal_2)
    val seekMarginVertical: SeekBar = requireView(R.id.seek_margin_vertical)
    val seekNotchHeight: SeekBar = requireView(R.id.seek_notch_height)
    val seekNotchWidth: SeekBar = requireView(R.id.seek_notch_width)
    val seekRoundedSize: SeekBar = requireView(R.id.seek_rounded_size)
    val seekSize: SeekBar = requireView(R.id.seek_size)
    val seekStrokeWidth: SeekBar = requireView(R.id.seek_stroke_width)

    val switchColorExtract: SwitchCompat = requireView(R.id.switch_color_extract)
    val switchEnableMargin: SwitchCompat = requireView(R.id.switch_enable_margin)
    val switchLandscapeOnly: SwitchCompat = requireView(R.id.switch_landscape_only)
    val switchOnlyOnLockScreen: SwitchCompat = requireView(R.id.switch_only_on_lock_screen)
    val switchOverlaysOnLockScreen: SwitchCompat = requireView(R.id.switch_overlays_on_lock_screen)
    val switchPortraitOnly: SwitchCompat = requireView(R.id.switch_portrait_only)
    val switchStrokeColor: SwitchCompat = requireView(R.id.switch_stroke_color)

    val tvDuration: TextView = requireView(R.id.tv_duration)
    val tvMarginHorizontal: TextView = requireView(R.id.tv_margin_horizontal)
    val tvMarginHorizontal2: TextView = requireView(R.id.tv_margin_horizontal_2)
    val tvMarginVertical: TextView = requireView(R.id.tv_margin_vertical)
    val tvNotchHeight: TextView = requireView(R.id.tv_notch_height)
    val tvNotchWidth: TextView = requireView(R.id.tv_notch_width)
    val tvRoundedSize: TextView = requireView(R.id.tv_rounded_size)
    val tvSize: TextView = requireView(R.id.tv_size)
    val tvStrokeColor: TextView = requireView(R.id.tv_stroke_color)
    val tvStrokeWidth: TextView = requireView(R.id.tv_stroke_width)

    val vStrokeColor: View = requireView(R.id.v_stroke_color)

    /**
     * Ignores item and payloads and rebuilds every control from stored settings. Each read of
     * settings runs the getter again. Outside SpecificSettingsActivity, that means a fresh
     * loadSettings call per option.
     */
    override fun bind(item: Any, payloads: MutableList<Any?>) {
        // Setting isChecked fires any attached OnCheckedChangeListener when the state changes.
        // Clearing the listener first keeps the restore from being handled as a user toggle.
        switchPortraitOnly.setOnCheckedChangeListener(null)
        switchPortraitOnly.isChecked = AppleDynamicIslandStyle.getBoolean(
            settings, "enablePortraitOnly", false
        )
        switchPortraitOnly.setOnCheckedChangeListener(PortraitOnlyCheckedListener(this, 2))

        switchLandscapeOnly.setOnCheckedChangeListener(null)
        switchLandscapeOnly.isChecked = AppleDynamicIslandStyle.getBoolean(
            settings, "enableLandscapeOnly", false
        )
        switchLandscapeOnly.setOnCheckedChangeListener(LandscapeOnlyCheckedListener(this, 3))

        switchOverlaysOnLockScreen.setOnCheckedChangeListener(null)
        switchOverlaysOnLockScreen.isChecked = AppleDynamicIslandStyle.getBoolean(
            settings, "enableOverlaysOnLockScreen", true
        )
        switchOverlaysOnLockScreen.setOnCheckedChangeListener(OverlaysOnLockScreenCheckedListener(this, 3))

        switchOnlyOnLockScreen.setOnCheckedChangeListener(null)
        switchOnlyOnLockScreen.isChecked = AppleDynamicIslandStyle.getBoolean(
            settings, "enableOverlaysOnLockScreenOnly", false
        )
        switchOnlyOnLockScreen.setOnCheckedChangeListener(OnLockScreenOnlyCheckedListener(this, 3))

        // duration
        tvDuration.setOnClickListener(ActionClickListener(this, 3))
        // A stored duration below 1 is raised to 1, so a saved 0 shows as 1 and puts the bar at 1.
        // With nothing stored the default is 3.
        val duration: Int = Math.max(
            1, AppleDynamicIslandStyle.getInt(
                settings, "messageDuration", 3
            )
        )
        tvDuration.text = duration.toString()
        seekDuration.progress = duration
        seekDuration.setOnSeekBarChangeListener(DurationSeekListener(this))

        // size
        tvSize.setOnClickListener(ClickListener(4, this))
        // Clamped to at least 1 the same way as duration, with a default of 3.
        val size: Int = Math.max(
            1, AppleDynamicIslandStyle.getInt(
                settings, "messageSize", 3
            )
        )
        tvSize.text = size.toString()
        seekSize.progress = size
        seekSize.setOnSeekBarChangeListener(SizeSeekListener(this))

        // rounded size
        tvRoundedSize.setOnClickListener(RoundedSizeClickListener(4, this))
        // Unlike duration and size, this value is not clamped. Its default comes from
        // SettingsFactory.defaultRoundedCorners instead of a constant.
        val roundedSize: Int = AppleDynamicIslandStyle.getInt(
            settings, "roundedCorners",
            SettingsFactory.defaultRoundedCorners(context)
        )
        tvRoundedSize.text = roundedSize.toString()
        seekRoundedSize.progress = roundedSize
        seekRoundedSize.setOnSeekBarChangeListener(RoundedSizeSeekListener(this))

        // notch width
        val notchWidth: Int = AppleDynamicIslandStyle.getFloat(
            settings,
            "notchWidth",
            DisplayUtils.screenWidth(context) * 0.9f
        ).toInt()
        // The width is stored as a float and truncated here. The default is 90% of the screen
        // width: a 1080 wide screen gives 972.0f and so 972.
        tvNotchWidth.text = notchWidth.toString()
        tvNotchWidth.setOnClickListener(NotchWidthClickListener(this, 3))
        seekNotchWidth.progress = notchWidth
        seekNotchWidth.setOnSeekBarChangeListener(NotchWidthSeekListener(this))

        // notch height
        val notchHeight: Int = AppleDynamicIslandStyle.getFloat(
            settings,
            "notchHeight",
            DisplayUtils.screenWidth(context) * 0.9f
        ).toInt()
        // The height default is also derived from the screen width, at 90%, and is truncated to an
        // Int the same way.
        tvNotchHeight.text = notchHeight.toString()
        tvNotchHeight.setOnClickListener(TextClickListener(this, 0))
        seekNotchHeight.progress = notchHeight
        seekNotchHeight.setOnSeekBarChangeListener(NotchHeightSeekListener(this))

        // margin horizontal
        seekMarginHorizontal.max = OverlayUtils.maxMargin(context)
        // The bar's max is set to OverlayUtils.maxMargin before the progress, so the progress
        // below is measured against that range.
        val marginHorizontal: Int = AppleDynamicIslandStyle.getFloat(
            settings, "marginHorizontal", 0f
        ).toInt()
        tvMarginHorizontal.text = marginHorizontal.toString()
        tvMarginHorizontal.setOnClickListener(MarginHorizontalClickListener(2, this))
        // The stored margin may be negative, so it is shifted by half the bar's max and the
        // midpoint stands for zero. With max 200, a margin of -30 gives progress 70 and 0 gives
        // 100.
        seekMarginHorizontal.progress = marginHorizontal + seekMarginHorizontal.max / 2
        seekMarginHorizontal.setOnSeekBarChangeListener(MarginHorizontalSeekListener(this))

        // margin vertical
        seekMarginVertical.max = OverlayUtils.maxMargin(context)
        val marginVertical: Int = AppleDynamicIslandStyle.getFloat(
            settings, "marginVertical", 0f
        ).toInt()
        tvMarginVertical.text = marginVertical.toString()
        tvMarginVertical.setOnClickListener(MarginVerticalClickListener(5, this))
        // Uses the same midpoint mapping as the horizontal margin, over its own maxMargin range.
        seekMarginVertical.progress = marginVertical + seekMarginVertical.max / 2
        seekMarginVertical.setOnSeekBarChangeListener(MarginVerticalSeekListener(this))

        // enable margin
        switchEnableMargin.setOnCheckedChangeListener(null)
        switchEnableMargin.isChecked = AppleDynamicIslandStyle.getBoolean(
            settings, "enableMargin", true
        )
        switchEnableMargin.setOnCheckedChangeListener(EnableMarginMessageCheckedListener(this, 3))
        // Visibility is read again from settings rather than from the switch. With no stored value
        // it defaults to true, which shows the margin tuning block.
        containerTuneMargin.visibility = if (AppleDynamicIslandStyle.getBoolean(
                settings, "enableMargin", true
            )
        ) View.VISIBLE else View.GONE

        // margin horizontal 2
        val marginHorizontal2: Int = AppleDynamicIslandStyle.getFloat(
            settings, "marginHorizontal2", 0f
        ).toInt()
        tvMarginHorizontal2.text = marginHorizontal2.toString()
        tvMarginHorizontal2.setOnClickListener(MarginHorizontal2ClickListener(this, 1))
        // No midpoint offset here, so the stored value is the progress itself. SeekBar clamps
        // out-of-range progress, so a negative value sits at the bar's minimum.
        seekMarginHorizontal2.progress = marginHorizontal2
        seekMarginHorizontal2.setOnSeekBarChangeListener(MarginHorizontal2SeekListener(this))

        // stroke
        switchStrokeColor.setOnCheckedChangeListener(null)
        switchStrokeColor.isChecked = AppleDynamicIslandStyle.getBoolean(
            settings, "strokeEnable", false
        )
        switchStrokeColor.setOnCheckedChangeListener(StrokeEnableCheckedListener(this, 2))

        // The default stroke colour is opaque white.
        val strokeColor: Int = AppleDynamicIslandStyle.getInt(
            settings, "strokeColor", Color.parseColor("#ffffff")
        )
        // The mask drops the alpha byte and the colour is printed as six uppercase hex digits. The
        // alpha is scaled to a percentage and truncated. For 0x80FF8800 this gives "FF8800", and
        // 128 / 255 * 100 = 50.19 becomes 50, so the label reads "FF8800 50%".
        val strokeHex: String = String.format("%06X", 0xFFFFFF and strokeColor)
        val strokeAlpha: Int = (Color.alpha(strokeColor) / 255f * 100f).toInt()
        tvStrokeColor.text = "$strokeHex ${strokeAlpha}%"
        // The swatch is tinted with the colour parsed back from the six-digit hex, so it is always
        // drawn fully opaque whatever the stored alpha is.
        vStrokeColor.tint(Color.parseColor("#$strokeHex"))
        vStrokeColor.setOnClickListener(StrokeColorClickListener(this, 2))

        // The stroke width is stored as a float, defaults to 1 and is truncated toward zero before
        // display.
        val strokeWidth: Int = AppleDynamicIslandStyle.getFloat(
            settings, "strokeSize", 1f
        ).toInt()
        tvStrokeWidth.text = strokeWidth.toString()
        tvStrokeWidth.setOnClickListener(StrokeWidthClickListener(5, this))
        seekStrokeWidth.progress = strokeWidth
        seekStrokeWidth.setOnSeekBarChangeListener(StrokeWidthSeekListener(this))

        // color extract
        switchColorExtract.setOnCheckedChangeListener(null)
        switchColorExtract.isChecked = AppleDynamicIslandStyle.getBoolean(
            settings, "colorExtractEnable", false
        )
        switchColorExtract.setOnCheckedChangeListener(ColorExtractCheckedListener(this, 4))
        // This is the inverse of the margin case: the colour selector is hidden while extraction
        // is enabled and shown otherwise.
        containerColorSelector.visibility = if (AppleDynamicIslandStyle.getBoolean(
                settings, "colorExtractEnable", false
            )
        ) View.GONE else View.VISIBLE
    }

    /**
     * Inside SpecificSettingsActivity this returns that activity's settingsPage. The non-null
     * assertion throws if the page is not set. Elsewhere it loads the general settings from
     * SettingsFactory on every access.
     */
    val settings: SpecificSettings
        get() {
            if (context is SpecificSettingsActivity) {
                return (context as SpecificSettingsActivity).settingsPage!!
            } else {
                return SettingsFactory.loadSettings(context)
            }
        }

    /**
     * Uses the same context test as the settings getter, so values read from the activity's page
     * are saved as specific settings and the rest as general settings. The argument may be null
     * and is passed through unchanged.
     */
    fun saveSettings(specificSettings: SpecificSettings?) {
        if (context is SpecificSettingsActivity) {
            SettingsFactory.saveSpecific(context, specificSettings)
        } else {
            SettingsFactory.saveGeneral(context, specificSettings)
        }
    }

    /**
     * Looks the id up inside itemView through ViewFinder. If it is absent, it throws a
     * NullPointerException that names the resource. Properties are initialised in declaration
     * order, so one missing view makes construction of the holder fail.
     */
    private fun <T : View> requireView(id: Int): T =
        ViewFinder.findView<T>(itemView, id)
            ?: throw NullPointerException(
                "Missing required view with ID: " + itemView.resources.getResourceName(id)
            )
}
