/*
 * Calls decorationBox with only its stored color and body, passing null for the text style, and
 * reuses the previous result when the caller's flags allow skipping.
 */
package app.common.decoration

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * color만 지정하고 나머지는 기본값으로 decorationBox를 호출하는 콘텐츠 객체.
 *
 * @param color decorationBox에 전달할 색
 * @param body 콘텐츠 본문 람다
 */
internal class PlainContent(
    private val color: Long,
    private val body: Function2<Composer, Int, Unit>
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        if ((changed and 11) != 2 || !composer.skipping) {
            // Both trace calls are guarded by isTraceInProgress, so without an active trace they
            // cost one check each.
            if (isTraceInProgress()) {
                traceEventStart(
                    999681940,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous>.<anonymous> (AppDecorationBox.kt:347)"
                )
            }

            // The arguments match those in DefaultContent, a null style, 0, and 2 last, whereas
            // BoxContent passes a real style and 0 last; keep the two classes alike if either
            // changes.
            decorationBox(
                color,
                null,
                body,
                composer,
                0,
                2
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
