package app.login.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs the composable [content] on this composer, as the runtime runs a composable lambda (a
 * function of the composer and the change flags): for the form bodies written as such lambdas.
 */
@Suppress("UNCHECKED_CAST")
internal fun Composer.composeContent(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(this, 1)
}
