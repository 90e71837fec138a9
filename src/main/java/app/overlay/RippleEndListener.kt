/*
 * Reports a finished animation to StyleChangeNotifier under the fixed "ripple" key for one
 * package.
 */
package app.overlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Calls [StyleChangeNotifier.notifyChange] with "ripple" when the animation ends. */
class RippleEndListener(private val packageName: String) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // This also runs after a cancel, as Android calls onAnimationEnd after onAnimationCancel.
        StyleChangeNotifier.notifyChange(packageName, "ripple")
    }
}
