package app.login.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import app.util.AppDisplayUtil

/**
 * Loads the bitmap for the given uri and stores it in the result state.
 */
suspend fun loadImageCoroutine(context: Context, uri: Uri, result: MutableState<Bitmap?>) {
    val bitmap = AppDisplayUtil.getVideoThumbnailAsync(context, uri)
    // A null bitmap is stored too, replacing any earlier value.
    result.value = bitmap
}
