/*
 * Every tag helper returns a new TaggedLogger holding the tag. Each of its calls sets Timber's
 * one-shot tag just before logging, so the tag applies to that message only. Nothing is printed
 * until a tree is planted through plant.
 */
package app.logging

import timber.log.Timber

/**
 * Tagged logging over Timber. Every entry spelling the callers use (tag, withTag, tagged, logger,
 * instance.forTag, logger.tag) hands back a [TaggedLogger] for one tag.
 */
object AppLogger {

    /** The logger itself, for the `AppLogger.instance.forTag(t)` form. */
    val instance: AppLogger get() = this

    /** The logger itself, for the `AppLogger.logger.tag(t)` form. */
    val logger: AppLogger get() = this

    /**
     * Creates a new logger on each call, and nothing is cached per tag.
     */
    fun tag(tag: String): TaggedLogger = TaggedLogger(tag)

    fun withTag(tag: String): TaggedLogger = tag(tag)

    fun tagged(tag: String): TaggedLogger = tag(tag)

    fun logger(tag: String): TaggedLogger = tag(tag)

    fun forTag(tag: String): TaggedLogger = tag(tag)

    /** Logs an error without a tag of its own. */
    fun error(message: String, vararg args: Any?) {
        // No tag is set here, so the planted tree decides which tag to use.
        Timber.e(message, *args)
    }

    fun plant(tree: Timber.Tree) {
        Timber.plant(tree)
    }

    /** Messages are formatted by Timber (String.format) when arguments are given. */
    class TaggedLogger(private val tag: String) {
        /**
         * log, d and debug all write at debug level.
         */
        fun log(message: String, vararg args: Any?) = Timber.tag(tag).d(message, *args)
        fun d(message: String, vararg args: Any?) = Timber.tag(tag).d(message, *args)
        fun debug(message: String, vararg args: Any?) = Timber.tag(tag).d(message, *args)
        fun info(message: String, vararg args: Any?) = Timber.tag(tag).i(message, *args)
        fun warn(message: String, vararg args: Any?) = Timber.tag(tag).w(message, *args)
        fun error(message: String, vararg args: Any?) = Timber.tag(tag).e(message, *args)
    }
}
