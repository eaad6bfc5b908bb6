/*
 * Builds a label text style by blending the theme's bodyLarge and bodySmall styles, optionally
 * recolors it, and hands it to decorationBox with the stored color and body. Every input is fixed
 * at construction, so each run recomputes the style from whatever MaterialTheme typography is
 * current at that point. The caller's composer and changed flags decide whether that work runs or
 * the previous group is kept.
 */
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
 * 두 스타일을 fraction 비율로 보간하고, overrideStyleColor이면 그 결과에
 * labelStyleColor를 적용한 뒤 decorationBox를 호출하는 콘텐츠 객체.
 *
 * @param fraction 보간 비율
 * @param color decorationBox에 전달할 색
 * @param body 콘텐츠 본문 람다
 * @param bodyFlags 본문 호출 플래그
 * @param overrideStyleColor labelStyleColor 적용 여부
 * @param labelStyleColor 적용할 색
 */
internal class BorderedContent(
    private val fraction: Float,
    private val color: Long,
    private val body: Function2<Composer, Int, Unit>,
    private val bodyFlags: Int,
    private val overrideStyleColor: Boolean,
    private val labelStyleColor: Long
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Work runs unless the bits of changed under mask 11 equal exactly 2 while the composer
        // reports that it may skip; in that case skipToGroupEnd keeps what was composed last time.
        if ((changed and 11) != 2 || !composer.skipping) {
            // The trace section opens only while a trace is being recorded, and traceEventEnd
            // below closes it under the same check.
            if (isTraceInProgress()) {
                traceEventStart(
                    -2005296446,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous>.<anonymous> (AppDecorationBox.kt:282)"
                )
            }

            // A fraction of 0 yields bodyLarge and 1 yields bodySmall. A fraction of 0.5 gives a
            // style halfway between them, such as a font size midway between the two sizes.
            val labelStyle = lerp(
                composer.invokeComposable { MaterialTheme.typography }
                    .bodyLarge,
                composer.invokeComposable { MaterialTheme.typography }
                    .bodySmall,
                fraction
            )

            val style = if (overrideStyleColor) {
                // The Long is reinterpreted bit for bit as the packed ULong that a Color holds, so
                // only the color changes and every other property of the blended style is kept.
                labelStyle.copy(color = Color(labelStyleColor.toULong()))
            } else {
                labelStyle
            }

            // The flags passed on are bodyFlags shifted right 6 and then masked with 14; for a
            // bodyFlags of 896, the shift gives 14 and the mask keeps 14.
            decorationBox(
                color,
                style,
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
