/*
 * Supplies RandomProvider's Random by calling get on a RandomThreadLocal each time random is read.
 */
package util.random

import java.util.Random

internal class ThreadLocalRandomProvider : RandomProvider() {

    private val randomThreadLocal = RandomThreadLocal()

    override val random: Random
        get() = randomThreadLocal.get()

}
