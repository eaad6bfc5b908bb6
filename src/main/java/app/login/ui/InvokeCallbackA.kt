/*
 * An action that forwards each call to the wrapped callback.
 */
package app.login.ui

class InvokeCallbackA(
    private val callback: () -> Unit
) : () -> (Unit) {
    fun run() {
        callback()
    }

    override fun invoke() {
        run()
    }
}
