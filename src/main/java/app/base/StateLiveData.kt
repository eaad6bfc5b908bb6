package app.base

import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData under the short member names the decompiled code calls on it: `o` sets the value
 * (main thread), `l` posts it (any thread) and `e` reads it.
 */
open class StateLiveData<T> : MutableLiveData<T> {
    constructor() : super()
    constructor(value: T) : super(value)

    fun o(value: T) {
        setValue(value)
    }

    fun l(value: T) {
        postValue(value)
    }

    fun e(): T? = getValue()
}
