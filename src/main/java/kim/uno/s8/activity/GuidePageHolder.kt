package kim.uno.s8.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kim.uno.s8.R

/** One guide page: an image over its text. */
class GuidePageHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_guide_page, parent, false)) {

    fun bind(drawableId: Int, textId: Int) {
        itemView.findViewById<ImageView>(R.id.iv_guide).setImageResource(drawableId)
        itemView.findViewById<TextView>(R.id.tv_guide).setText(textId)
    }
}
