/*
 * Passes its stored color and text style straight to decorationBox together with the body, with no
 * extra layout wrapped around it.
 */
package app.common.decoration

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.internal.Lambda

/**
 * color와 textStyle로 decorationBox를 직접 호출하는 콘텐츠 객체.
 *
 * @param color decorationBox에 전달할 색
 * @param textStyle decorationBox에 전달할 스타일
 * @param body 콘텐츠 본문 람다
 */
internal class BoxContent(
    private val color: Long,
    private val textStyle: TextStyle,
    private val body: Function2<Composer, Int, Unit>
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // When changed masked with 11 is exactly 2 and the composer may skip, nothing is
        // recomposed and skipToGroupEnd keeps the earlier output.
        if ((changed and 11) != 2 || !composer.skipping) {
            // Tracing costs only this check when no trace is recorded, because both the start and
            // the end calls are guarded by it.
            if (isTraceInProgress()) {
                traceEventStart(
                    1191262175,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous>.<anonymous> (AppDecorationBox.kt:362)"
                )
            }

            // Both trailing flag arguments are 0 here, while ModifiedContent and BorderedContent
            // derive that value from their own flag fields.
            decorationBox(
                color,
                textStyle,
                body,
                composer,
                0,
                0
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
