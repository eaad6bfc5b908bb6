package ta

import timber.log.Timber

/**
 * The name the decompiled code gives Timber (its members are shortened too): `a_2.a.n(tag)` and
 * `a_2.n(tag)` are Timber.tag(tag); on the returned tree `a` is d, `g` is i, `l` is w and `b` is e.
 */
class a_2 {
    companion object Forest {
        /** `a_2.a` stands for Timber's Forest, which is this companion. */
        @JvmField
        val a: Forest = this

        fun n(tag: String): Tree = Tree(tag)
    }

    class Tree(private val tag: String) {
        fun a(message: String?, vararg args: Any?) = Timber.tag(tag).d(message, *args)
        fun g(message: String?, vararg args: Any?) = Timber.tag(tag).i(message, *args)
        fun l(message: String?, vararg args: Any?) = Timber.tag(tag).w(message, *args)
        fun b(message: String?, vararg args: Any?) = Timber.tag(tag).e(message, *args)
    }
}

/** The same Timber name written without the `_2` suffix. */
typealias a = a_2
