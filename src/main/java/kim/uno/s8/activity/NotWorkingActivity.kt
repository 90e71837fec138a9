/*
 * Shows a horizontally paged guide for when the feature does not work, with an image and a
 * description on each page. The adapter is installed with this activity as its source.
 * populateItems then adds one placeholder per page, and the adapter fetches the resource ids
 * through the two getters.
 */
package kim.uno.s8.activity

import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import kim.uno.s8.R
import kim.uno.s8.widget.recyclerview.PlaceholderItem
import kim.uno.s8.widget.recyclerview.ScrollNormalizeLinearLayoutManager

class NotWorkingActivity : BaseActivity() {

    private val drawableIds = arrayListOf(
            R.drawable.how_to_remove_1,
            R.drawable.how_to_remove_2,
            R.drawable.not_working_3,
            R.drawable.not_working_4
    )
    /**
     * These entries match drawableIds by index, and both lists hold four entries.
     */
    private val descriptionIds = arrayListOf(
            R.string.how_to_remove_it_1,
            R.string.how_to_remove_it_2,
            R.string.not_working_description_3,
            R.string.not_working_description_4
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_not_working)

        setupRecyclerView()
        populateItems()
    }

    /**
     * Below Oreo the count is drawableIds.size - 1, which gives 3 placeholders, so the fourth
     * drawable and description are never reached.
     */
    private fun populateItems() {
        // the last page is shown only from Oreo on
        repeat(times = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) drawableIds.size else drawableIds.size - 1) {
            recycler_view.adapter.add(PlaceholderItem())
        }
        recycler_view.adapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        recycler_view.layoutManager = ScrollNormalizeLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_view.adapter = NotWorkingAdapter(this)
    }

    fun getDrawableIds() = drawableIds
    fun getDescriptionIds() = descriptionIds

}
