/*
 * Follows scrolling of an AdvancedRecyclerView along the axis its layout manager supports, with
 * horizontal taking precedence. Each event updates canScrollBoth from the edge checks and keeps a
 * running total that drops to 0 at the start edge. It also shifts the delta through the scrolled
 * history and reports the total to scrollUnit.
 */
package app.adapter

import androidx.recyclerview.widget.RecyclerView
import kim.uno.s8.widget.recyclerview.AdvancedRecyclerView

class ScrollListener(val scrollView: AdvancedRecyclerView) : RecyclerView.OnScrollListener() {

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        with (scrollView) {
            val layoutManager = layoutManager ?: return
            val orientation = (
                when {
                    layoutManager.canScrollHorizontally() -> true
                    layoutManager.canScrollVertically() -> false
                    else -> null
                }
            )
            // A layout manager that scrolls in neither direction leaves all state untouched.
            orientation?.let { isHorizontal ->
                val scrollAmount = if (isHorizontal) dx else dy

                val canScrollUp = when (isHorizontal) {
                    true -> canScrollHorizontally(-1)
                    else -> canScrollVertically(-1)
                }

                val canScrollDown = when (isHorizontal) {
                    true -> canScrollHorizontally(1)
                    else -> canScrollVertically(1)
                }

                canScrollBoth = !canScrollUp || !canScrollDown
                scroll = if (canScrollUp) scroll + scrollAmount else 0

                // Each slot takes the previous slot's value (the first takes the new amount),
                // adding its own value only while the sum stays within that value's direction
                for (i in scrolled.indices.reversed()) {
                    val previous = if (i == 0) scrollAmount else scrolled[i - 1]
                    var subAmount = scrolled[i] + previous
                    // For example, with scrolled [3, 5] and a delta of -2, slot 1 becomes 3
                    // because the signs match, and slot 0 becomes 1, the sum, because they differ.
                    // Slots run last to first so each reads its predecessor before it is
                    // overwritten.
                    subAmount = (
                        if (previous > 0 && subAmount < previous) subAmount
                        else if (previous < 0 && subAmount > previous) subAmount
                        else previous
                    )
                    scrolled[i] = subAmount
                }

                scrollUnit?.invoke(scroll)
                if (adapter != null) {
                    (adapter as DiffAdapter).holders.forEach { _ ->
                        // attached holders take no action on scroll
                    }
                }
            }
        }
    }

}
