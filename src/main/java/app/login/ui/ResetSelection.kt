/*
 * An action that turns off selection mode on the feedback view model.
 */
package app.login.ui

import app.control.FeedBackViewModel

class ResetSelection(private val viewModel: FeedBackViewModel) : () -> (Unit) {
    fun run() {
        viewModel.setSelectionMode(false);
    }

    override fun invoke() {
        run()
    }
}
