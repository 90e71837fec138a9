/*
 * Shows a horizontally scrolling guide of three pages, each pairing an image with a description.
 * onCreate installs the layout manager and adapter, then adds one empty placeholder per page. The
 * adapter is handed this activity and pulls the resource ids through the two public getters.
 */
package kim.uno.s8.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import kim.uno.s8.R
import kim.uno.s8.widget.recyclerview.PlaceholderItem
import kim.uno.s8.widget.recyclerview.ScrollNormalizeLinearLayoutManager

class AlertDuplicateActivity : BaseActivity() {

    private val drawableIds = arrayListOf(
            R.drawable.how_to_remove_1,
            R.drawable.how_to_remove_2,
            R.drawable.alert_duplicate_3
    )
    /**
     * Keep this the same length as drawableIds, because the page count is taken from drawableIds
     * alone.
     */
    private val descriptionIds = arrayListOf(
            R.string.how_to_remove_it_1,
            R.string.how_to_remove_it_2,
            R.string.alert_duplicate_description_3
    )

    /**
     * setupRecyclerView must run before populateItems, because populateItems adds items to the
     * adapter that setupRecyclerView installs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_alert_duplicate)

        setupRecyclerView()
        populateItems()
    }

    // One placeholder per page; the adapter reads content from the getters by position,
    // so adding more items than list entries would index past the end.
    private fun populateItems() {
        repeat(times = drawableIds.size) {
            recycler_view.adapter.add(PlaceholderItem())
        }
        recycler_view.adapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        recycler_view.layoutManager = ScrollNormalizeLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_view.adapter = AlertDuplicateAdapter(this)
    }

    fun getDrawableIds() = drawableIds
    fun getDescriptionIds() = descriptionIds

}
