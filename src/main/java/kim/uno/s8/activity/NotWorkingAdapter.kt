package kim.uno.s8.activity

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kim.uno.s8.ui.RecyclerAdapter

/** The page at a position shows the screen's drawable and description at that index. */
class NotWorkingAdapter(private val activity: NotWorkingActivity) : RecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GuidePageHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            (holder as GuidePageHolder).bind(activity.getDrawableIds()[position], activity.getDescriptionIds()[position])
}
