/*
 * A plain MutableLiveData subclass; the one-argument constructor sets an initial value.
 */
package app.base

import androidx.lifecycle.MutableLiveData

/** The MutableLiveData of the app's view models. */
open class StateLiveData<T> : MutableLiveData<T> {
    constructor() : super()
    constructor(value: T) : super(value)
}
