/*
 * Tests the collection helpers: LruCache's iteration order, the precondition functions' exceptions
 * and messages, and the results of the binary search and array-size helpers.
 */
package util.collect

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class CollectTest {

    @Test
    fun lruCacheRunsFromLeastToMostRecentlyUsed() {
        val cache = LruCache<String, Int>(4, 0.75f)
        cache.put("a", 1)
        cache.put("b", 2)
        cache.put("c", 3)
        cache.get("a")
        // Order after each step: a, b, c; get("a") gives b, c, a; putting b again moves it last,
        // giving c, a, b.
        cache.put("b", 20)
        // The first entry is the one to evict: c, untouched since it was put.
        assertEquals(listOf("c" to 3, "a" to 1, "b" to 20), cache.entries.map { it.key to it.value })
        assertEquals(3, cache.remove("c"))
        assertNull(cache["c"])
        cache.get("a")
        assertEquals(listOf("b", "a"), cache.entries.map { it.key })
    }

    @Test
    fun preconditionsThrowWithTheirMessage() {
        assertEquals("size < 0", assertThrows(IllegalArgumentException::class.java) { requireArgument("size < 0") }.message)
        assertEquals("closed", assertThrows(IllegalStateException::class.java) { checkState("closed") }.message)
    }

    @Test
    fun binarySearchGivesIndexOrComplementOfInsertionPoint() {
        val sorted = intArrayOf(1, 3, 5, 99)
        assertEquals(1, binarySearchInt(sorted, 3, 3))
        // 4 belongs at index 2, giving -(2) - 1 = -3.
        assertEquals(-3, binarySearchInt(sorted, 3, 4))
        // Only the first size elements are searched.
        assertEquals(-4, binarySearchInt(sorted, 3, 99))
        assertEquals(-1, binarySearchLong(longArrayOf(10L, 20L), 2, 5L))
        assertEquals(listOf(4, 20, 116, Int.MAX_VALUE), listOf(1, 10, 100, Int.MAX_VALUE).map { idealByteArraySize(it) })
        assertEquals(5, idealIntArraySize(5))
    }
}
