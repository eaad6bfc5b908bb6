/*
 * Starts view-model coroutines through several entry points that all end in viewModelScope or a
 * given scope. launch and CoroutineLauncher take their context from BaseViewModel.launchContext().
 * launchWithHandler and launchRequest build Dispatchers.IO plus the caller's handler themselves.
 * In launch the extra context is added after launchContext(), so an element with the same key,
 * such as a dispatcher, overrides the default. Jobs started in viewModelScope are cancelled when
 * the view model is cleared.
 */
package app.coroutine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.launch

/**
 * Launches a request of the view model off the main thread, in its scope, with its exception
 * handler; [context] is added on top.
 */
fun BaseViewModel.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = viewModelScope.launch(launchContext() + context, block = block)

/** Same as [launch] with the given exception handler. */
fun BaseViewModel.launchWithHandler(
    handler: CoroutineExceptionHandler,
    block: suspend CoroutineScope.() -> Unit
): Job = viewModelScope.launch(Dispatchers.IO + handler, block = block)

/** Launches [block] off the main thread in [viewModel]'s scope with [handler]. */
fun launchRequest(
    viewModel: ViewModel,
    handler: CoroutineExceptionHandler,
    block: suspend CoroutineScope.() -> Unit
): Job = viewModel.viewModelScope.launch(Dispatchers.IO + handler, block = block)

/** The launcher in object form used by the profile and account view models. */
object CoroutineLauncher {

    /** Launches [block] in [scope] off the main thread with [viewModel]'s exception handler. */
    fun launchWith(
        viewModel: BaseViewModel,
        scope: CoroutineScope,
        block: suspend CoroutineScope.() -> Unit
    ): Job = scope.launch(viewModel.launchContext(), block = block)

    // Uses the view model's own scope property, not viewModelScope.
    fun launch(viewModel: BaseViewModel, block: suspend CoroutineScope.() -> Unit): Job =
        launchWith(viewModel, viewModel.scope, block)
}
