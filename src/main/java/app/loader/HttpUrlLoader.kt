/*
 * Turns an OkHttp URL into its string form and never returns null.
 */
package app.loader

import coil.request.Options
import okhttp3.HttpUrl

class HttpUrlLoader : ModelLoader<HttpUrl, String> {

    override fun load(model: HttpUrl, options: Options): String {
        return model.toString()
    }
}
