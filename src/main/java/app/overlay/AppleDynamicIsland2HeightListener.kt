package app.overlay

import android.animation.ValueAnimator
import android.view.View
import android.view.WindowManager
import kotlin.jvm.internal.Ref
import util.OverlayGuard

/**
 * Animates the Apple Dynamic Island 2 view's layout height.
 * @param animator Animator that is cancelled when the update cannot run.
 * @param layoutParams Window layout params.
 * @param key Key of the view group in [StyleChangeNotifier.viewMap].
 * @param state Height offset toggled between 0 and 1 on each update.
 */
class AppleDynamicIsland2HeightListener(
    private val animator: ValueAnimator,
    private val layoutParams: WindowManager.LayoutParams,
    private val key: String,
    private val state: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        try {
            // A null context, a missing key or a detached view lands in the catch and cancels the
            // animator.
            if (OverlayGuard.isBlocked(StyleChangeNotifier.context!!)) {
                animator.cancel()
                return
            }
            // The offset alternates 0 and 1, for example 90, 91, 90, so consecutive layout updates
            // never carry the same height.
            layoutParams.height = (StyleChangeNotifier.viewMap[key]!!["appleDynamicIsland2"] as View).measuredHeight + state.element
            state.element = (state.element + 1) % 2
            StyleChangeNotifier.windowManager().updateViewLayout(StyleChangeNotifier.viewMap[key]!!["appleDynamicIsland2"] as View?, layoutParams)
        } catch (e: Throwable) {
            animator.cancel()
        }
    }
}
