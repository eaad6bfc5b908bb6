/*
 * A mapper that returns null for every item it gets.
 */
package app.login.ui

object IgnoreItem : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
