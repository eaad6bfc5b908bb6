package app.loader

import coil.request.Options as m_2
import java.nio.ByteBuffer

/**
 * The buffer wraps the array without copying, so later changes to the array show through the
 * buffer.
 */
class ByteArrayLoader : ModelLoader<ByteArray, ByteBuffer> {

    override fun load(model: ByteArray, options: m_2): ByteBuffer {
        return ByteBuffer.wrap(model)
    }
}
