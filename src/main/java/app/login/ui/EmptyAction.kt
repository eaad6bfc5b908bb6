/*
 * A shared action that does nothing when invoked.
 */
package app.login.ui

object EmptyAction : () -> (Unit) {
    fun run() {
    }

    override fun invoke() {
        run()
    }
}
