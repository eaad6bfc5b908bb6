/*
 * An action that hides the device dialog on the UI.
 */
package app.login.ui

class ResetFlagC(private val ui: FeedBackActivityUI) : () -> (Unit) {
    fun run() {
        ui.setShowDeviceDialog(false)
    }

    override fun invoke() {
        run()
    }
}
