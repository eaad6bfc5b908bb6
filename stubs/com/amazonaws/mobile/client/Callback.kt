// Stand-in for the AWS Mobile Client's result callback (see AWSMobileClient.kt beside it).
package com.amazonaws.mobile.client

interface Callback<R> {
    fun onResult(result: R?)

    fun onError(e: Exception?)
}
