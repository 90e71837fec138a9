package app.overlay

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref
import util.OverlayGuard

/**
 * Animates the edgeLighting view's window height on each update.
 * @param animator Animator that is cancelled when the update is blocked.
 * @param state Height offset toggled between 0 and 1 on each update.
 * @param key Key of the view group in [StyleChangeNotifier.viewMap].
 */
class EdgeLightingListener(
        private val animator: ValueAnimator,
        private val state: Ref.IntRef,
        private val key: String
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        try {
            // Only a blocked overlay cancels. Other exceptions are ignored, so the animator
            // continues.
            if (OverlayGuard.isBlocked(StyleChangeNotifier.context!!)) {
                animator.cancel()
                return
            }
            val layoutParams = StyleChangeNotifier.layoutParams()
            // Adds the 0 or 1 offset to the current height from layoutParams(); no measured value
            // is read.
            layoutParams.height += state.element
            state.element = (state.element + 1) % 2
            val view = StyleChangeNotifier.viewMap[key]!!["edgeLighting"] as View?
            if (view != null) {
                StyleChangeNotifier.windowManager().updateViewLayout(view, layoutParams)
            }
        } catch (e: Throwable) {
        }
    }
}
