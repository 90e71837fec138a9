/*
 * Runs one of two per-frame updates from a single ValueAnimator listener, chosen by mode. The
 * height branch reads the shared view map and window manager on StyleChangeNotifier and resizes
 * the "apple" overlay window each frame. It cancels its animator when OverlayGuard reports a block
 * or any step throws. The other branch blends a colour from the animated value and applies it to a
 * fill drawable, and sometimes to the app bar's tint.
 */
package app.overlay

import android.animation.ValueAnimator
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import com.google.android.material.appbar.AppBarLayout
import android.content.res.ColorStateList
import color.ColorBlend
import drawable.FillDrawable
import kotlin.jvm.internal.Ref
import java.io.Serializable
import util.OverlayGuard

/**
 * Update listener shared by two animations, chosen by [mode]:
 *  - 0: animates the "apple" view's layout height
 *    (target = animator, parcel = layout params, payload = view key, extra = height offset).
 *  - any other value: tints an [AppBarLayout] background
 *    (target = layout, parcel = colour list, payload = drawable, extra = colour to match).
 */
class AnimationDispatcher(
    private val target: Any,
    private val parcel: Parcelable,
    private val payload: Any,
    private val extra: Serializable,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (mode) {
            0 -> {
                val animator = target as ValueAnimator
                val layoutParams = parcel as WindowManager.LayoutParams
                val key = payload as String
                val state = extra as Ref.IntRef
                try {
                    if (OverlayGuard.isBlocked(StyleChangeNotifier.context!!)) {
                        animator.cancel()
                        return
                    }
                    // The offset alternates 0, 1, 0, so consecutive frames request heights one
                    // pixel apart; a measured height of 120 gives 120, 121, 120.
                    layoutParams.height = (StyleChangeNotifier.viewMap[key]!!["apple"] as View).measuredHeight + state.element
                    state.element = (state.element + 1) % 2
                    StyleChangeNotifier.windowManager().updateViewLayout(StyleChangeNotifier.viewMap[key]!!["apple"] as View?, layoutParams)
                } catch (e: Throwable) {
                    // Any throw above ends the animation, such as a null context, a missing map
                    // entry or a failed cast.
                    animator.cancel()
                }
            }
            else -> {
                val appBarLayout = target as AppBarLayout
                val colorList = parcel as ColorStateList
                val fillDrawable = payload as FillDrawable
                val surfaceColor = extra as Int?
                val value = valueAnimator.animatedValue as Float
                // animatedValue must be a Float, so this branch needs a float animator; any other
                // type throws here with nothing to catch it.
                val color = ColorBlend.blend(value, appBarLayout.G, colorList.defaultColor)
                fillDrawable.setFillColor(ColorStateList.valueOf(color))
                if (appBarLayout.H != null) {
                    val tintColor = appBarLayout.I
                    if (tintColor != null && tintColor == surfaceColor) {
                        appBarLayout.H.setTint(color)
                    }
                }
            }
        }
    }
}
