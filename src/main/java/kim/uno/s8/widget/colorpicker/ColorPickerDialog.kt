package kim.uno.s8.widget.colorpicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import kim.uno.s8.R

/**
 * Picks a colour with alpha, red, green and blue sliders and an optional hex field; a tap on the
 * new colour hands it to the listener and closes the dialog.
 */
open class ColorPickerDialog(context: Context, initialColor: Int) : Dialog(context), SeekBar.OnSeekBarChangeListener {

    interface OnColorChangedListener {
        fun onColorChanged(color: Int)
    }

    private var listener: OnColorChangedListener? = null
    private var color = initialColor
    /**
     * Set while showColor moves the sliders and hex field itself, so their listeners don't feed
     * the change back in again.
     */
    private var updating = false

    /**
     * Order is alpha, red, green, blue; showColor and onProgressChanged both index and destructure
     * by it.
     */
    private val sliders by lazy {
        listOf(R.id.sb_alpha, R.id.sb_red, R.id.sb_green, R.id.sb_blue).map { findViewById<SeekBar>(it) }
    }
    private val hex by lazy { findViewById<EditText>(R.id.et_hex) }

    init {
        setContentView(R.layout.dialog_color_picker)
        setTitle(R.string.dialog_color_picker)
        findViewById<View>(R.id.v_old_color).setBackgroundColor(initialColor)
        findViewById<View>(R.id.v_new_color).setOnClickListener {
            listener?.onColorChanged(color)
            dismiss()
        }
        sliders.forEach { it.setOnSeekBarChangeListener(this) }
        hex.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (updating) return
                try {
                    // A partial or bad hex is ignored and the last good colour stays. updateHex
                    // false keeps the field from being rewritten while it is typed in.
                    showColor(Color.parseColor(if (s.startsWith("#")) s.toString() else "#$s"), false)
                } catch (ignored: IllegalArgumentException) {
                }
            }
        })
        // The dialog starts opaque and without the hex field; callers turn them on after
        // construction.
        setAlphaSliderVisible(false)
        setHexValueEnabled(false)
        showColor(initialColor, true)
    }

    fun setOnColorChangedListener(listener: OnColorChangedListener?) {
        this.listener = listener
    }

    /** Without the alpha slider the picked colour is opaque. */
    fun setAlphaSliderVisible(visible: Boolean) {
        sliders[0].visibility = if (visible) View.VISIBLE else View.GONE
        // OR-ing in 0xFF000000 forces alpha to 255, e.g. 0x80FF0000 becomes 0xFFFF0000.
        if (!visible) showColor(color or 0xFF000000.toInt(), true)
    }

    fun setHexValueEnabled(enabled: Boolean) {
        hex.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (updating) return
        // The colour is rebuilt from all four sliders, not just the one moved.
        val (a, r, g, b) = sliders.map { it.progress }
        showColor(Color.argb(a, r, g, b), true)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    private fun showColor(newColor: Int, updateHex: Boolean) {
        color = newColor
        updating = true
        listOf(Color.alpha(newColor), Color.red(newColor), Color.green(newColor), Color.blue(newColor))
            .forEachIndexed { i, value -> sliders[i].progress = value }
        // Eight digits with alpha, e.g. opaque red is "#FFFF0000".
        if (updateHex) hex.setText(String.format("#%08X", newColor))
        updating = false
        findViewById<View>(R.id.v_new_color).setBackgroundColor(newColor)
    }
}
