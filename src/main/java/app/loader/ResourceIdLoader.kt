/*
 * Maps a numeric resource id to an android.resource URI under the calling context's own package.
 * It returns null when that context's resources hold no entry for the id. load casts its model to
 * Number and truncates it to Int first.
 */
package app.loader

import coil.request.Options
import android.content.Context
import android.content.res.Resources
import android.net.Uri

class ResourceIdLoader : ModelLoader<Any, Any> {

    override fun load(model: Any, options: Options): Any? {
        return resourceIdToUri((model as Number).toInt(), options)
    }

    fun isValidResourceId(resourceId: Int, context: Context): Boolean {
        return try {
            context.resources.getResourceEntryName(resourceId) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }

    fun resourceIdToUri(resourceId: Int, options: Options): Uri? =
        if (isValidResourceId(resourceId, options.context)) {
            Uri.parse("android.resource://${options.context.packageName}/$resourceId")
        } else {
            null
        }
}
