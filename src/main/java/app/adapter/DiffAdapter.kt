/*
 * Holds a list of (view type, item) pairs for a RecyclerView and applies edits in batches.
 * updateItems snapshots the list, runs a block of insertItem or clearItems calls, then posts a
 * full refresh if the old list was empty, or otherwise a diff computed by DiffCallback. Both bind
 * paths hand the item to ItemViewHolder.bindPayloads, and holders tracks the holders currently
 * attached to the window.
 */
package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kim.uno.s8.item.SpecificSettings

abstract class DiffAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var recyclerView: RecyclerView? = null

    private val items = arrayListOf<Pair<Int, Any>>()

    override fun getItemCount() = items.size
    override fun getItemViewType(i: Int) = items[i].first
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * A full bind passes an empty payload list to bindPayloads.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int): Unit = (holder as ItemViewHolder<Any>).bindPayloads(items[i].second, arrayListOf())
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int, payloads: MutableList<Any>) = (holder as ItemViewHolder<Any>).bindPayloads(items[i].second, payloads)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(viewType)
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as ItemViewHolder<*>
        if (!holders.contains(holder)) {
            holders.add(holder)
        }
    }

    override fun onViewDetachedFromWindow(viewHolder: RecyclerView.ViewHolder) {
        holders.remove(viewHolder as ItemViewHolder<*>)
    }

    abstract fun createHolder(viewType: Int): ItemViewHolder<*>

    val holders = arrayListOf<ItemViewHolder<*>>()

    fun clearItems() {
        items.clear()
    }

    fun containsItem(item: SpecificSettings) = items.any { (_, item1) -> item1 == item }

    /**
     * A null item becomes a fresh Any, so two such placeholders with one view type count as the
     * same item in DiffCallback but never as the same contents.
     */
    fun insertItem(index: Int = items.size, viewType: Int = 0, item: Any? = Any()) {
        items.add(index, viewType to (item ?: Any()))
    }

    fun updateItems(block: DiffAdapter.() -> Unit) {
        // The copy is taken before the block runs so the old list survives for DiffCallback to
        // compare.
        val oldItems = ArrayList(items)
        block()
        if (oldItems.size == 0) {
            notifyDataSetChanged()
        } else {
            val diffResult = DiffUtil.calculateDiff(DiffCallback(oldItems, items))
            diffResult.dispatchUpdatesTo(this)
        }
    }

}
