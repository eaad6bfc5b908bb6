/*
 * Bundles an image URI with its aspect ratio and output dimensions, unchanged.
 */
package com.smart.aurzen.common.bean

import android.net.Uri
import androidx.annotation.Keep

@Keep
data class CropImageResult(
    val uri: Uri,
    val aspectX: Int,
    val aspectY: Int,
    val outputX: Int,
    val outputY: Int
)
