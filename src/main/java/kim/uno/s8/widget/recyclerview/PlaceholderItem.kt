package kim.uno.s8.widget.recyclerview

import kim.uno.s8.item.RecyclerItem

/** A row that carries nothing: its adapter draws it from its position alone. */
class PlaceholderItem : RecyclerItem {
    /**
     * Every placeholder has view type 0; they differ only by position.
     */
    override fun getViewType() = 0
}
