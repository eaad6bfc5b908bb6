package sync

/**
 * Lock objects for `synchronized` blocks.
 */
object Locks {

    /** A new object to synchronize on. */
    fun syncLock(): Any = Any()
}
