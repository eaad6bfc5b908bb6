/*
 * Gson type token that keeps the generic argument when parsing cached category responses.
 */
package com.smart.aurzen.activity

import com.smart.aurzen.modeldata.BaseResponseData
import com.smart.aurzen.modeldata.FeedBackCategoryData
import com.google.gson.reflect.TypeToken

class FeedBackCategoryType :
    TypeToken<
            BaseResponseData<FeedBackCategoryData>
            >()
