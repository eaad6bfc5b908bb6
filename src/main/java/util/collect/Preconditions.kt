/*
 * Each helper throws unconditionally, with the given message, as IllegalArgumentException or
 * IllegalStateException.
 */
package util.collect

internal fun requireArgument(message: String) {
    throw IllegalArgumentException(message)
}

internal fun checkState(message: String) {
    throw IllegalStateException(message)
}
