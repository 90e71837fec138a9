/*
 * Static pass-through helpers, each forwarding to a single newer platform API. They cover the
 * status of an ApplicationExitInfo, building insets-animation bounds, a window's insets controller
 * and a key lookup in a SparseArray.
 */
package app.measurement;

import android.app.ApplicationExitInfo;
import android.graphics.Insets;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;

public final class ApiCompat {
    public static int getExitStatus(ApplicationExitInfo applicationExitInfo) {
        return applicationExitInfo.getStatus();
    }

    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsController getInsetsController(Window window) {
        return window.getInsetsController();
    }

    /**
     * Tests whether the key is present, not whether its stored value is non-null.
     */
    public static boolean containsKey(SparseArray array, int key) {
        return array.contains(key);
    }
}
