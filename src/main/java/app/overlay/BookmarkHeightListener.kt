package app.overlay

import android.animation.ValueAnimator
import android.view.View
import android.view.WindowManager
import kotlin.jvm.internal.Ref
import util.OverlayGuard

/**
 * Animates the bookmark view's layout height.
 * @param animator Animator that is cancelled when the update cannot run.
 * @param layoutParams Window layout params.
 * @param key Key of the view group in [StyleChangeNotifier.viewMap].
 * @param state Height offset toggled between 0 and 1 on each update.
 */
class BookmarkHeightListener(
    private val animator: ValueAnimator,
    private val layoutParams: WindowManager.LayoutParams,
    private val key: String,
    private val state: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        try {
            // Any failure in this block, such as a null context, a missing key or a detached view,
            // cancels the animator instead of propagating.
            if (OverlayGuard.isBlocked(StyleChangeNotifier.context!!)) {
                animator.cancel()
                return
            }
            // The offset alternates 0, 1, 0, so a measured height of 120 gives 120, 121, 120. Each
            // frame's height differs from the last, so every update changes the layout.
            layoutParams.height = (StyleChangeNotifier.viewMap[key]!!["bookmark"] as View).measuredHeight + state.element
            // Flips the offset between 0 and 1 for the next frame.
            state.element = (state.element + 1) % 2
            StyleChangeNotifier.windowManager().updateViewLayout(StyleChangeNotifier.viewMap[key]!!["bookmark"] as View?, layoutParams)
        } catch (e: Throwable) {
            animator.cancel()
        }
    }
}
