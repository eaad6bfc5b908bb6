/*
 * Lets a Kotlin lambda be registered wherever an androidx Observer object is required.
 */
package app.util

import androidx.lifecycle.Observer

/** A lambda as a LiveData Observer. */
class ObserverAdapter<T>(private val onChange: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        onChange(value)
    }
}
