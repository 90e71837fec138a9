/*
 * Saves the ripple style's message duration once the user lets go of the duration seek bar. While
 * the bar is dragged, each progress change only passes the bar and its label to e_2.b, and nothing
 * is saved. On release, the formatted value goes into the ripple2 map, the settings are saved and
 * StyleChangeNotifier is told.
 */
package app.notification.ui

import android.widget.SeekBar

import kim.uno.s8.R
import app.collection.ValueMap
import app.effect.style.RippleStyleFragment
import app.hello.DurationFormatter
import app.overlay.StyleChangeNotifier

class DurationSeekListener(val owner: RippleStyleFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        androidx.datastore.preferences.protobuf.e_2.b(
            owner.durationSeek,
            owner.durationText
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val spec = owner.getSettings()
        val value = DurationFormatter.format(owner.durationSeek, 1)
        // Fresh settings can have no ripple2 map, and the safe-call put below would then silently
        // do nothing, so the map is created first.
        if (spec.ripple2 == null) spec.ripple2 = ValueMap()
        spec.ripple2?.put("messageDuration", value)

        // The same spec object is first saved and then handed to the notifier.
        owner.saveSettings(spec)
        StyleChangeNotifier.notifyStyleChanged(
            owner.getContext(), spec,
            owner.getContext().getString(R.string.msg_style_changed)
        )
    }
}
