// Stand-in for the AWS Mobile Client's sign-in state (see AWSMobileClient.kt beside it).
package com.amazonaws.mobile.client

/**
 * The real enum has more states, such as UNKNOWN and the sign-outs for invalid tokens; this stub
 * has only these three.
 */
enum class UserState { GUEST, SIGNED_IN, SIGNED_OUT }

class UserStateDetails(val userState: UserState, val details: Map<String, String>)
