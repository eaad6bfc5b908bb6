/*
 * Gson type token used to parse cached device JSON into FeedBackDeviceData.
 */
package com.smart.aurzen.activity

import com.smart.aurzen.modeldata.FeedBackDeviceData
import com.google.gson.reflect.TypeToken

class FeedBackDeviceType :
    TypeToken<FeedBackDeviceData>()
