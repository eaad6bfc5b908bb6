/*
 * Renders one lazy-list row, showing the item as an image through the UI. It reads the change bits
 * passed in, asks the composer about any that are unknown, and skips the row when nothing changed.
 */
package app.login.ui

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class ListItemContent(private val list: List<*>, private val ui: FeedBackActivityUI) : (LazyItemScope, Int, Composer, Int) -> Unit {
    // ui.showImage is composable; compiled, this lambda takes (uri, composer, changed) as called below.
    private val imageContent: @Composable (Uri) -> Unit = { uri -> ui.showImage(uri) }
    /**
     * The cast lets renderItem pass its own composer and a change mask of 0 straight to the image
     * content.
     */
    @Suppress("UNCHECKED_CAST")
    private val showImage = imageContent as (Uri, Composer, Int) -> Unit

    fun renderItem(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // When the caller leaves these bits empty, the composer decides: 4 means the scope
        // changed, 2 means it did not. Example: changed 0 with an unchanged scope and a changed
        // index gives dirty 2 or 32, which is 34.
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // If dirty is 34, then 34 and 0x2db is 2, not 146, so the row is drawn.
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace events surround the drawing only while tracing is active.
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // An item that is not a Uri throws here.
            val uri = list[index] as Uri
            showImage(uri, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        renderItem(scope, index, composer, changed)
    }
}
