/*
 * Wraps a LinkedHashMap in access order, so each get or put moves its key to the end and entries
 * iterate from least to most recently used; entries leave only through remove.
 */
package util.collect

class LruCache<K : Any, V : Any>(initialCapacity: Int, loadFactor: Float) {

    private val map: LinkedHashMap<K, V> = LinkedHashMap(initialCapacity, loadFactor, true)

    operator fun get(key: K): V? {
        return map[key]
    }


    /**
     * This is the map's live entry set, so changes made through it reach the cache.
     */
    val entries: Set<MutableMap.MutableEntry<K, V>>
        get() = map.entries

    val isEmpty: Boolean
        get() = map.isEmpty()

    fun put(key: K, value: V): V? {
        return map.put(key, value)

    }

    fun remove(key: K): V? {
        return map.remove(key)
    }

}
