/*
 * Declares integer randomness as nextInt and nextIntBelow. The companion object is itself an
 * instance that forwards both calls to a ThreadLocalRandomProvider. On serialization writeReplace
 * swaps in SerializedForm, whose readResolve hands back the companion, so a deserialized default
 * is the same object.
 */
package util.random

import java.io.Serializable

internal abstract class RandomSource {


    abstract fun nextInt(): Int

    abstract fun nextIntBelow(bound: Int): Int

    // Default instance: delegates to the platform source and deserializes back to itself
    companion object SerializableRandomSource : RandomSource(), Serializable {


        private val defaultSource = ThreadLocalRandomProvider()

        override fun nextInt(): Int {
            return defaultSource.nextInt()
        }

        override fun nextIntBelow(bound: Int): Int {
            return defaultSource.nextIntBelow(bound)
        }

        private fun writeReplace(): Any {
            return SerializedForm
        }

        private object SerializedForm : Serializable {

            private fun readResolve(): Any {
                return RandomSource
            }

            /**
             * A fixed serialVersionUID keeps the serialized form stable across builds.
             */
            private const val serialVersionUID = 0L

        }

    }
}
