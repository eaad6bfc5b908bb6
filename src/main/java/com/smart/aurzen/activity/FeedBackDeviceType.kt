package com.smart.aurzen.activity

import com.smart.aurzen.modeldata.FeedBackDeviceData
import com.google.gson.reflect.TypeToken as a_2

/**
 * Subclassing fixes FeedBackDeviceData as the type argument used to parse cached device JSON.
 */
class FeedBackDeviceType :
    a_2<FeedBackDeviceData>()
