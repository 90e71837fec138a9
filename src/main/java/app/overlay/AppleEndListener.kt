package app.overlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Calls [StyleChangeNotifier.notifyChange] with "apple" when the animation ends. */
class AppleEndListener(private val packageName: String) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Runs after a cancel as well, because onAnimationEnd follows cancel().
        StyleChangeNotifier.notifyChange(packageName, "apple")
    }
}
