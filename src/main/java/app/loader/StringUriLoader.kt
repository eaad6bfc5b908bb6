/*
 * Parses any string into a Uri without checking its scheme or form.
 */
package app.loader

import coil.request.Options
import android.net.Uri

class StringUriLoader : ModelLoader<String, Uri> {

    override fun load(model: String, options: Options): Uri {
        return Uri.parse(model)
    }
}
