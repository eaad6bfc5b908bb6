/*
 * Rewrites android.resource URIs of the form package/type/name into package/id. It looks up the
 * numeric identifier in that package's resources. A URI that fails the scheme, authority or
 * two-segment check gives null. A name that resolves to no identifier throws
 * IllegalStateException.
 */
package app.loader

import coil.request.Options
import android.content.ContentResolver
import android.net.Uri

class AndroidResourceUriLoader : ModelLoader<Uri, Uri> {

    override fun load(model: Uri, options: Options): Uri? {
        return if (!isAndroidResourceUri(model)) {
            null
        } else {
            val authority = model.authority.orEmpty()
            val packageResources = options.context.packageManager.getResourcesForApplication(authority)
            // Both indexes exist because isAndroidResourceUri required exactly two segments. For
            // example, drawable/icon gives type drawable and entry icon.
            val (type, entryName) = model.pathSegments.let { it[0] to it[1] }
            val id = packageResources.getIdentifier(entryName, type, authority)
            if (id == 0) {
                error("Invalid android.resource URI: $model")
            } else {
                Uri.parse("android.resource://$authority/$id")
            }
        }
    }

    private fun isAndroidResourceUri(uri: Uri): Boolean {
        return uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
            !uri.authority.isNullOrBlank() &&
            uri.pathSegments.size == 2
    }
}
