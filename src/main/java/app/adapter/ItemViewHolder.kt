/*
 * Base view holder whose layout is inflated through the adapter's attached RecyclerView, so the
 * adapter must be attached before createHolder runs; subclasses override bindPayloads.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

open class ItemViewHolder<ITEM>(val adapter: DiffAdapter, id: Int) : RecyclerView.ViewHolder(
    LayoutInflater.from(adapter.recyclerView!!.context).inflate(
        id,
        adapter.recyclerView,
        false
    )
) {

    val context: Context get() = itemView.context

    open fun bindPayloads(item: ITEM, payloads: List<Any>) {
    }

    companion object {
        const val defaultFlag = 0;
    }

}
