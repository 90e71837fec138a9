/*
 * Makes a GridLayoutManager's smooth scrolls take time in proportion to an estimated distance.
 * smoothScrollToPosition estimates that distance from the first attached child and hands it to
 * NormalizedSmoothScroller. Its calculateTimeForScrolling gives each step its share of a total
 * time. For 10000 px or more, that total is fixed at scrollDuration. Auto-measure is off and
 * errors from the base layout pass are swallowed.
 */
package kim.uno.s8.widget.recyclerview

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class ScrollNormalizeGridLayoutManager: GridLayoutManager {
    private var scrollDuration : Int = 300

    /**
     * The form a layout's layoutManager attribute builds; the span count comes from the attributes.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Returns false, so RecyclerView does not run its auto-measure pass for this manager.
     */
    override fun isAutoMeasureEnabled(): Boolean {
        return false
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        if(recyclerView.getChildAt(0) != null) {
            // Every position counts as one first-child height: height 100 at position 3 scrolling
            // to 10 gives 700 px, and with no position gap the first child's |y| is used.
            val height = recyclerView.getChildAt(0).height
            var currentPosition = recyclerView.layoutManager!!.getPosition(recyclerView.getChildAt(0)!!)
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
        // Any Throwable from the base layout pass is caught and discarded, so it never reaches
        // RecyclerView.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Throwable) {}
    }

    inner class NormalizedSmoothScroller(context: Context, scrollDistance: Int, scrollDuration: Int): LinearSmoothScroller(context) {
        private val distance: Float = scrollDistance.toFloat()
        /**
         * Below 10000 px the total time is the per-pixel speed times the distance; from 10000 up
         * it is scrollDuration, so 20000 px takes 300 ms.
         */
        private val durationScale: Float = calculateSpeedPerPixel(context.resources.displayMetrics).let{
            if(scrollDistance<10000) abs(scrollDistance)*it else scrollDuration.toFloat()
        }

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Direction toward the target comes from the grid manager itself.
            return this@ScrollNormalizeGridLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateTimeForScrolling(dx: Int): Int {
            // Each step gets the share of the total that its dx is of the whole distance: 10000 of
            // 20000 px gets 150 ms.
            val pixelPercent = dx/distance
            return (durationScale*pixelPercent).toInt()
        }
    }
}
