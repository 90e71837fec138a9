/*
 * Saves the ripple style's transparency when the user lets go of the transparency seek bar. While
 * dragging, each change only passes the bar and its label to e_2.b. On release, the value is
 * stored in ripple2, then the settings are saved and the change is announced.
 */
package app.notification.ui

import android.widget.SeekBar

import kim.uno.s8.R
import app.collection.ValueMap
import app.effect.style.RippleStyleFragment
import app.overlay.StyleChangeNotifier

class TransparencySeekListener(val owner: RippleStyleFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        androidx.datastore.preferences.protobuf.e_2.b(
            owner.transparencySeek,
            owner.transparencyText
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val spec = owner.getSettings()
        // The raw progress is stored as a decimal string with no formatting, so progress 40
        // becomes "40".
        val value = owner.transparencySeek.progress.toString()
        if (spec.ripple2 == null) spec.ripple2 = ValueMap()
        spec.ripple2?.put("transparency", value)

        owner.saveSettings(spec)
        StyleChangeNotifier.notifyStyleChanged(
            owner.getContext(), spec,
            owner.getContext().getString(R.string.msg_style_changed)
        )
    }
}
