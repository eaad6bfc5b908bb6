/*
 * Helpers for array-backed collections: shared empty arrays, binary search over the sorted prefix
 * of a primitive array, and capacity sizing that rounds up to allocation-sized byte counts.
 */
package util.collect

@JvmField
internal val EMPTY_INT_ARRAY = IntArray(0)

@JvmField
internal val EMPTY_LONG_ARRAY = LongArray(0)

@JvmField
internal val EMPTY_OBJECT_ARRAY = arrayOfNulls<Any>(0)

/**
 * Searches indices 0 until size, which must be sorted ascending; with duplicates any matching
 * index may come back. On a miss it returns the inverted insertion point: 5 in [1,3,7] ends with
 * lo=2 and returns -3.
 */
internal fun binarySearchInt(array: IntArray, size: Int, value: Int): Int {
    var lo = 0
    var hi = size - 1

    while (lo <= hi) {
        // Using ushr keeps the midpoint correct even if lo + hi overflows Int.
        val mid = (lo + hi).ushr(1)
        val midVal = array[mid]

        when {
            midVal < value -> lo = mid + 1
            midVal > value -> hi = mid - 1
            else -> return mid // value found
        }
    }
    return lo.inv() // value not present
}

internal fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
    var lo = 0
    var hi = size - 1

    while (lo <= hi) {
        val mid = (lo + hi).ushr(1)
        val midVal = array[mid]

        when {
            midVal < value -> lo = mid + 1
            midVal > value -> hi = mid - 1
            else -> return mid // value found
        }
    }
    return lo.inv() // value not present
}

internal fun objectEquals(a: Any?, b: Any?): Boolean {
    return a == b
}

/**
 * Returns the smallest (2^i) - 12 for i in 4..31 that is at least need: need 20 gives 20, and need
 * 21 gives 52.
 */
internal fun idealByteArraySize(need: Int): Int {
    for (i in 4..31)
        if (need <= (1 shl i) - 12)
            return (1 shl i) - 12

    return need
}

/**
 * Sizing goes through bytes: 5 ints need 20 bytes and give 5, while 6 ints need 24 bytes, round to
 * 52 and give 13.
 */
internal fun idealIntArraySize(need: Int): Int {
    return idealByteArraySize(need * 4) / 4
}

internal fun idealLongArraySize(need: Int): Int {
    return idealByteArraySize(need * 8) / 8
}
