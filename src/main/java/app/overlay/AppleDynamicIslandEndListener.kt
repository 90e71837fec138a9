/*
 * Reports a finished animation to StyleChangeNotifier under the fixed "appleDynamicIsland" key for
 * one package.
 */
package app.overlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Calls [StyleChangeNotifier.notifyChange] with "appleDynamicIsland" when the animation ends. */
class AppleDynamicIslandEndListener(private val packageName: String) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // This also runs after a cancel, because Android calls onAnimationEnd after
        // onAnimationCancel.
        StyleChangeNotifier.notifyChange(packageName, "appleDynamicIsland")
    }
}
