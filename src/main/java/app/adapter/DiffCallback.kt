/*
 * Compares two snapshots of (view type, item) lists for DiffUtil by reflection. Two items must
 * share class name and view type. Item identity then rests on fields marked ItemKey, and contents
 * rest on fields marked ItemId plus equals. getChangePayload reports the names of ItemId fields
 * whose values differ.
 */
package app.adapter

import androidx.recyclerview.widget.DiffUtil

class DiffCallback(val oldItems: ArrayList<Pair<Int, Any>>, val after: ArrayList<Pair<Int, Any>>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = after.size
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = compareFields(oldItemPosition, newItemPosition, ItemId::class.java, true)
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = compareFields(oldItemPosition, newItemPosition, ItemKey::class.java, false)

    /**
     * For example, two items of one class and view type whose only ItemKey field holds 5 in both
     * pass areItemsTheSame. If an ItemId field holds 1 before and 2 after, areContentsTheSame
     * returns false before equals is reached.
     */
    fun compareFields(oldItemPosition: Int, newItemPosition: Int, annotationClass: Class<out Annotation>, compareContents: Boolean): Boolean {
        val (oldItemViewType, oldItem) = oldItems[oldItemPosition]
        val (newItemViewType, newItem) = after[newItemPosition]
        if (oldItem.javaClass.name != newItem.javaClass.name) { return false };
        if (oldItemViewType != newItemViewType) { return false }

        // Only fields declared on the item's own class are read, not inherited ones.
        val fields = oldItem.javaClass.declaredFields.toList().filter { field -> field.isAnnotationPresent(annotationClass) }

        var isValid = compareContents
        fields.forEach {
            it.isAccessible = true
            val valueBefore = it.get(oldItem)
            val valueAfter = it.get(newItem)
            it.isAccessible = false
            if (valueBefore != valueAfter) {
                return false
            } else {
                isValid = true
            }
        }

        // An item is the same when all annotated fields match, or when there are none and
        // compareContents is false; a match for contents also needs equals.
        return if (isValid && compareContents) oldItem == newItem else true
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val (_, oldItem) = oldItems[oldItemPosition]
        val (_, newItem) = after[newItemPosition]
        if (oldItem.javaClass.name != newItem.javaClass.name) { return null };
        val changedFields = ArrayList<String>()

        val fields = oldItem.javaClass.declaredFields.toList().filter { field -> field.isAnnotationPresent(ItemId::class.java) }

        fields.forEach {
            it.isAccessible = true
            val valueBefore = it.get(oldItem)
            val valueAfter = it.get(newItem)
            it.isAccessible = false
            if (valueBefore != valueAfter) { changedFields.add(it.name) };
        }

        // Null tells DiffUtil that no partial payload applies. Otherwise this list of field names
        // reaches bindPayloads inside its payloads argument.
        return if (changedFields.size > 0) changedFields else null
    }

}
