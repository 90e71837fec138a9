package app.overlay

import android.animation.ValueAnimator
import android.view.View
import android.view.WindowManager
import kotlin.jvm.internal.Ref
import util.OverlayGuard

/**
 * Animates the Apple 15 view's layout height.
 *
 * @param animator Animator that is cancelled when the update cannot run.
 * @param layoutParams The overlay's [WindowManager.LayoutParams] whose height is adjusted each update.
 * @param key Key of the view group in [StyleChangeNotifier.viewMap].
 * @param state Height offset toggled between 0 and 1 on each update.
 */
class Apple15HeightListener(
    private val animator: ValueAnimator,
    private val layoutParams: WindowManager.LayoutParams,
    private val key: String,
    private val state: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        try {
            // Any failure, such as a null context, a missing "apple15" entry or a view not
            // attached to the window manager, cancels the animator.
            if (OverlayGuard.isBlocked(StyleChangeNotifier.context!!)) {
                animator.cancel()
                return
            }
            // The height alternates between measured and measured plus 1, for example 150, 151,
            // 150. Each update then differs from the one before.
            layoutParams.height = (StyleChangeNotifier.viewMap[key]!!["apple15"] as View).measuredHeight + state.element
            state.element = (state.element + 1) % 2
            StyleChangeNotifier.windowManager().updateViewLayout(StyleChangeNotifier.viewMap[key]!!["apple15"] as View?, layoutParams)
        } catch (e: Throwable) {
            animator.cancel()
        }
    }
}
