/*
 * Gives a LinearLayoutManager the same distance-normalized smooth scrolling.
 * smoothScrollToPosition estimates the pixels to travel from the first attached child.
 * NormalizedSmoothScroller then times each step by its share of that distance. Jumps of 10000 px
 * or more take scrollDuration in total. Auto-measure is disabled and exceptions from the base
 * layout pass are dropped.
 */
package kim.uno.s8.widget.recyclerview

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class ScrollNormalizeLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean):
        LinearLayoutManager(context, orientation, reverseLayout) {

    private var scrollDuration = 300

    override fun isAutoMeasureEnabled(): Boolean {
        return false
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // Does nothing when no child is attached.
        if(recyclerView.getChildAt(0) != null) {
            val height = recyclerView.getChildAt(0)!!.height
            // The first child's layout position times its height is compared with the target's;
            // when they match, the first child's |y| becomes the distance.
            var currentPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)!!)
            currentPosition *= height
            val newPosition = height*position
            var base = abs(newPosition-currentPosition)
            if(base == 0) base = abs(recyclerView.getChildAt(0)!!.y).toInt()
            val scroller = NormalizedSmoothScroller(recyclerView.context, base, scrollDuration)
            scroller.targetPosition = position
            startSmoothScroll(scroller)
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            // Errors thrown while laying out are caught and ignored.
            super.onLayoutChildren(recycler, state)
        } catch (e: Throwable) {}
    }

    inner class NormalizedSmoothScroller(context: Context, scrollDistance: Int, scrollDuration: Int): LinearSmoothScroller(context) {
        private val distance: Float = scrollDistance.toFloat()
        /**
         * Under 10000 px the total is per-pixel speed times distance; otherwise it is
         * scrollDuration.
         */
        private val durationScale: Float = calculateSpeedPerPixel(context.resources.displayMetrics).let{
            if(scrollDistance<10000) abs(scrollDistance)*it else scrollDuration.toFloat()
        }

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@ScrollNormalizeLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateTimeForScrolling(dx: Int): Int {
            // With distance 5000, a dx of 1000 gets one fifth of durationScale.
            val pixelPercent = dx/distance
            return (durationScale*pixelPercent).toInt()
        }
    }
}
