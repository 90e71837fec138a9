package app.overlay

import android.animation.ValueAnimator
import android.view.View
import android.view.WindowManager
import kotlin.jvm.internal.Ref
import util.OverlayGuard

/**
 * Animates the big-icon view's layout height.
 * @param animator Animator that is cancelled when the update cannot run.
 * @param layoutParams Window layout params.
 * @param key Key of the view group in [StyleChangeNotifier.viewMap].
 * @param state Height offset toggled between 0 and 1 on each update.
 */
class BigIconHeightListener(
    private val animator: ValueAnimator,
    private val layoutParams: WindowManager.LayoutParams,
    private val key: String,
    private val state: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        try {
            // Any failure here, including a missing "bigIcon" view or a null context, cancels the
            // animator.
            if (OverlayGuard.isBlocked(StyleChangeNotifier.context!!)) {
                animator.cancel()
                return
            }
            // Alternating 0 and 1 gives heights such as 64, 65, 64, so each frame requests a
            // changed layout.
            layoutParams.height = (StyleChangeNotifier.viewMap[key]!!["bigIcon"] as View).measuredHeight + state.element
            state.element = (state.element + 1) % 2
            StyleChangeNotifier.windowManager().updateViewLayout(StyleChangeNotifier.viewMap[key]!!["bigIcon"] as View?, layoutParams)
        } catch (e: Throwable) {
            animator.cancel()
        }
    }
}
