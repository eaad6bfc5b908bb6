package app.loader

import coil.request.Options as m_2
import okhttp3.HttpUrl

class HttpUrlLoader : ModelLoader<HttpUrl, String> {

    override fun load(model: HttpUrl, options: m_2): String {
        return model.toString()
    }
}
