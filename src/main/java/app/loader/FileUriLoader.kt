package app.loader

import coil.request.Options
import android.content.ContentResolver
import android.net.Uri
import java.io.File

class FileUriLoader : ModelLoader<Uri, File> {

    /**
     * Non-local URIs give null. A "file" URI yields its path; a URI with no scheme is already a
     * bare path.
     */
    override fun load(model: Uri, options: Options): File? {
        return if (!isLocalFile(model)) {
            null
        } else if (model.scheme == ContentResolver.SCHEME_FILE) {
            model.path?.let { File(it) }
        } else {
            File(model.toString())
        }
    }

    fun isLocalFile(uri: Uri): Boolean {
        return if (isAssetUri(uri)) {
            false
        } else {
            when (uri.scheme) {
                // Only "file" or scheme-less URIs with an absolute path and a first path segment count
                // as local.
                ContentResolver.SCHEME_FILE, null -> (uri.path ?: "").startsWith('/') && uri.firstPathSegment != null
                else -> false
            }
        }
    }
}
