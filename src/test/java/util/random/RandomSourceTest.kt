/*
 * Tests RandomSource's bounded draws, the per-thread Random that ThreadLocalRandomProvider hands
 * out, and that serializing the RandomSource object gives back the same instance.
 */
package util.random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Random
import kotlin.concurrent.thread

class RandomSourceTest {

    @Test
    fun nextIntBelowStaysInRangeAndReachesEveryValue() {
        // With 2000 draws, it is very unlikely that any of the seven values is missed by chance.
        val seen = List(2000) { RandomSource.nextIntBelow(7) }
        assertEquals((0..6).toSet(), seen.toSet())
        assertThrows(IllegalArgumentException::class.java) { RandomSource.nextIntBelow(0) }
    }

    @Test
    fun eachThreadDrawsFromItsOwnRandom() {
        val provider = ThreadLocalRandomProvider()
        val mine = provider.random
        assertSame(mine, provider.random)
        var other: Random? = null
        // join() makes the other thread's assignment visible before the comparison.
        thread { other = provider.random }.join()
        assertNotSame(mine, other)
    }

    @Test
    fun defaultSourceDeserializesToItself() {
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(RandomSource) } }.toByteArray()
        // assertSame requires the very same instance back, not an equal copy.
        assertSame(RandomSource, ObjectInputStream(bytes.inputStream()).readObject())
    }
}
