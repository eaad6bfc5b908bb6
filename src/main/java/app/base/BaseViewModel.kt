/*
 * Gives every screen view model one loading flag, one message stream and one event stream. The
 * many properties and functions all return those same three objects, so a value set under one name
 * is seen under every other. Requests started on launchContext run on the IO dispatcher, and an
 * uncaught failure there is logged and ends loading.
 */
package app.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.logging.AppLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Base of the screen view models. It holds the three streams the base activities observe: the
 * loading flag (shows/hides the loading dialog), the message shown as a toast (error messages go
 * there too) and the click/navigation event strings the views emit. Each stream is one LiveData
 * reached under the several names the subclasses use.
 */
open class BaseViewModel : ViewModel() {

    /** Loading flag observed by the base activities. */
    @get:JvmName("loadingStream")
    val loading: StateLiveData<Boolean> = StateLiveData()

    /** Toast / error message stream observed by the base activities. */
    @get:JvmName("toastStream")
    val toast: StateLiveData<String> = StateLiveData()

    /** Click / navigation events emitted by the views, e.g. "click_login", "return". */
    @get:JvmName("clickEventStream")
    val clickEvent: StateLiveData<String> = StateLiveData()

    /**
     * Aliases that return the same objects, not copies, so observing either name sees the same
     * values.
     */
    val showLoading: StateLiveData<Boolean> get() = loading
    val errorLive: StateLiveData<String> get() = toast
    val errorMessage: StateLiveData<String> get() = toast
    val actionEvent: StateLiveData<String> get() = clickEvent

    fun getLoading(): LiveData<Boolean> = loading
    fun getToast(): LiveData<String> = toast
    fun loading(): StateLiveData<Boolean> = loading
    fun loadingLiveData(): StateLiveData<Boolean> = loading
    fun errorMessage(): StateLiveData<String> = toast
    fun errorLiveData(): StateLiveData<String> = toast
    fun clickEvent(): LiveData<String> = clickEvent

    fun onClickEvent(event: String) {
        // Assigning value must happen on the main thread, unlike postValue; observers get the
        // event string as given.
        clickEvent.value = event
    }

    fun navigate(event: String) {
        // Writes the same stream as onClickEvent, so observers cannot tell the two apart.
        clickEvent.value = event
    }

    /** Scope of the view model's work; cancelled when the view model is cleared. */
    val scope: CoroutineScope get() = viewModelScope

    /** A failed request ends the loading phase and is logged. */
    @get:JvmName("exceptionHandlerField")
    val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        AppLogger.tag(javaClass.simpleName).error("request failed: %s", throwable.toString())
        // postValue because the handler runs on the thread where the coroutine failed, an IO
        // thread for launchContext.
        loading.postValue(false)
    }

    fun exceptionHandler(): CoroutineExceptionHandler = exceptionHandler

    /** Where the view model's requests run: off the main thread, with [exceptionHandler]. */
    fun launchContext(): CoroutineContext = Dispatchers.IO + exceptionHandler
}
