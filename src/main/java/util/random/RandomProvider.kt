/*
 * Forwards each RandomSource draw to the subclass's random, reading that property anew on every
 * call instead of caching it.
 */
package util.random

import java.util.Random

/**
 * A [RandomSource] that draws from the java.util.Random subclasses supply.
 */
internal abstract class RandomProvider : RandomSource() {

    abstract val random: Random

    override fun nextInt(): Int = random.nextInt()

    override fun nextIntBelow(bound: Int): Int = random.nextInt(bound)
}
