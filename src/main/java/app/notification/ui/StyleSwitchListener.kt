/*
 * One checked-change listener shared by four style screens, chosen by an integer position. Each
 * branch casts the owner to its fragment type, writes the switch state as the string "true" or
 * "false" into that style's map, saves the settings and notifies StyleChangeNotifier. For example,
 * position 1 with the switch turned on stores "true" under card's "enablePortraitOnly".
 */
package app.notification.ui

import android.widget.CompoundButton

import kim.uno.s8.R
import app.adapter.BaseHolder
import app.collection.ValueMap
import app.effect.style.BigIconStyleFragment
import app.effect.style.CardStyleFragment
import app.effect.style.RippleStyleFragment
import app.effect.style.SuperSlimStyleFragment
import app.overlay.StyleChangeNotifier

/**
 * The position decides both the cast and the key, so the owner passed in must be the matching
 * fragment type. Otherwise the cast throws ClassCastException.
 */
class StyleSwitchListener(
    val owner: BaseHolder<*>,
    val position: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (position) {
            0 -> {
                val bigIcon = owner as BigIconStyleFragment
                val spec = bigIcon.getSettings()
                // The state is stored as text, so the map ends up holding "true" or "false", not a
                // Boolean.
                val value = buttonView.isChecked.toString()
                // The style map is created when it is absent, because the safe-call put below
                // would otherwise be skipped and nothing would be saved.
                if (spec.bigIcon == null) spec.bigIcon = ValueMap()
                spec.bigIcon?.put("enableOverlaysOnLockScreenOnly", value)
                bigIcon.saveSettings(spec)
                StyleChangeNotifier.notifyStyleChanged(
                    bigIcon.getContext(), spec,
                    bigIcon.getContext().getString(R.string.msg_style_changed)
                )
            }
            1 -> {
                val card = owner as CardStyleFragment
                val spec = card.getSettings()
                val value = buttonView.isChecked.toString()
                if (spec.card == null) spec.card = ValueMap()
                spec.card?.put("enablePortraitOnly", value)
                card.saveSettings(spec)
                StyleChangeNotifier.notifyStyleChanged(
                    card.getContext(), spec,
                    card.getContext().getString(R.string.msg_style_changed)
                )
            }
            2 -> {
                val ripple = owner as RippleStyleFragment
                val spec = ripple.getSettings()
                val value = buttonView.isChecked.toString()
                if (spec.ripple2 == null) spec.ripple2 = ValueMap()
                // The ripple style keeps a landscape-only flag, while the card and super slim
                // styles each use "enablePortraitOnly" in their own maps.
                spec.ripple2?.put("enableLandscapeOnly", value)
                ripple.saveSettings(spec)
                StyleChangeNotifier.notifyStyleChanged(
                    ripple.getContext(), spec,
                    ripple.getContext().getString(R.string.msg_style_changed)
                )
            }
            else -> {
                // Every position other than 0, 1 and 2, including 3 or a negative value, falls
                // through to the super slim style.
                val superSlim = owner as SuperSlimStyleFragment
                val spec = superSlim.getSettings()
                val value = buttonView.isChecked.toString()
                if (spec.superSlim == null) spec.superSlim = ValueMap()
                spec.superSlim?.put("enablePortraitOnly", value)
                superSlim.saveSettings(spec)
                StyleChangeNotifier.notifyStyleChanged(
                    superSlim.getContext(), spec,
                    superSlim.getContext().getString(R.string.msg_style_changed)
                )
            }
        }
    }
}
