/*
 * Turns a list index into a mapped item; an out-of-range index throws.
 */
package app.login.ui

class ItemMapper(private val mapper: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    fun getItem(index: Int): Any? {
        return mapper(items[index])
    }

    override fun invoke(index: Int): Any? {
        return getItem(index)
    }
}
