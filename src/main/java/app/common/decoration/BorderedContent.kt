package app.common.decoration

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.lerp
import kotlin.jvm.internal.Lambda

/**
 * 두 스타일을 borderWidth 비율로 보간하고, withFill이면 그 결과에
 * fillColor를 적용한 뒤 decorationBox를 호출하는 콘텐츠 객체.
 *
 * @param borderWidth 보간 비율
 * @param color decorationBox에 전달할 색
 * @param body 콘텐츠 본문 람다
 * @param bodyFlags 본문 호출 플래그
 * @param withFill fillColor 적용 여부
 * @param fillColor 적용할 색
 */
internal class BorderedContent(
    private val borderWidth: Float,
    private val color: Long,
    private val body: Function2<Composer, Int, Unit>,
    private val bodyFlags: Int,
    private val withFill: Boolean,
    private val fillColor: Long
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        if ((changed and 11) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2005296446,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous>.<anonymous> (AppDecorationBox.kt:282)"
                )
            }

            val borderStroke = lerp(
                composer.invokeComposable { MaterialTheme.typography }
                    .bodyLarge,
                composer.invokeComposable { MaterialTheme.typography }
                    .bodySmall,
                borderWidth
            )

            val container = if (withFill) {
                borderStroke.copy(color = Color(fillColor.toULong()))
            } else {
                borderStroke
            }

            decorationBox(
                color,
                container,
                body,
                composer,
                (bodyFlags shr 6) and 14,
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
