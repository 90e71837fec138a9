/*
 * An entry-set base that casts itself to IndexedMapEntries and hands membership and removal checks
 * to its backing map.
 */
package app.util.map

import app.util.collection.AbstractSet

abstract class MapEntrySet<E : Map.Entry<K, V>, K, V> : AbstractSet<E>() {
    final override fun contains(element: E): Boolean {
        // If a subclass is not an IndexedMapEntries, this cast throws ClassCastException.
        return (this as IndexedMapEntries<K, V>).backing.containsEntry(element)
    }

    // Removes the entry only when the stored value equals the entry's value
    final override fun remove(element: E): Boolean {
        val map = (this as IndexedMapEntries<K, V>).backing
        // Mutability is checked before the key lookup, so even a remove that matches nothing goes
        // through the check.
        map.checkMutable()
        val index: Int = map.findKeyIndex(element.key)
        if (index >= 0) {
            val values = map.valuesArray!!
            // With the map {a=1}, remove(a=2) finds the key but the value differs, so it returns
            // false and keeps a.
            if (values[index] == element.value) {
                map.removeEntryAt(index)
                return true
            }
        }
        return false
    }
}
