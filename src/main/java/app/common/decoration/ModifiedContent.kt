/*
 * Composes decorationBox inside a Box built from a caller-supplied modifier with the stored alpha
 * applied. The color comes from placeholderColor on the stored colors, and the style comes from
 * the theme's bodyLarge. Unlike the two-argument contents, invoke also receives the Modifier, so
 * it first records whether that modifier changed before it decides to skip. The color lookup runs
 * inside the Box, on the composer current there, every time this content composes.
 */
package app.common.decoration

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import kotlin.jvm.internal.Lambda

/**
 * 전달된 modifier에 alpha 값을 적용한 Box 안에서
 * stateSource가 돌려주는 색으로 decorationBox를 호출하는 컴포저블 객체.
 *
 * @param alpha modifier에 적용할 값
 * @param colors 색 조회용 상태 소스
 * @param enabled 활성 여부
 * @param isError 오류 여부
 * @param interactionSource 인터랙션 소스
 * @param sourceFlags colors 조회 시 사용할 플래그 비트
 * @param body 콘텐츠 본문
 * @param bodyFlags body 호출 시 사용할 플래그
 */
internal class ModifiedContent(
    private val alpha: Float,
    private val colors: DecorationColors,
    private val enabled: Boolean,
    private val isError: Boolean,
    private val interactionSource: InteractionSource,
    private val sourceFlags: Int,
    private val body: Function2<Composer, Int, Unit>,
    private val bodyFlags: Int
) : Lambda<Unit>(3), Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(
        modifier: Modifier,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        // When the bits under 14 are zero, the modifier's change state is unknown.
        // composer.changed then compares the modifier with the remembered one and ORs in 4 if they
        // differ or 2 if they match.
        if ((changed and 14) == 0) {
            dirty =
                dirty or if (composer.changed(modifier)) 4
                else 2
        }
        // Example: changed 0 with an equal modifier gives dirty 2, and 2 masked with 91 is 2, not
        // 18, so the content composes. changed 16 with an equal modifier gives dirty 18, so it may
        // skip.
        if ((dirty and 91) != 18 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1317171730,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous> (AppDecorationBox.kt:299)"
                )
            }

            val wrapped = modifier.alpha(
                alpha
            )

            // The Box is composed on this same composer.
            composer.invokeComposable {
                Box(wrapped) {
                    // placeholderColor receives sourceFlags shifted right 9 and masked with 7168,
                    // joined with shiftedFlags masked with 14, 112 and 896, together 1022. For
                    // sourceFlags 2097152, which is bit 21, the first part is 4096 and the second
                    // is 0, since 32768 has no bits under 1022.
                    val shiftedFlags = sourceFlags shr 6
                    // .value.value.toLong() unwraps the returned state to its Color, then to that
                    // Color's packed ULong, which is converted bit for bit to a Long. The body
                    // flags are bodyFlags shifted right 9 and masked with 896.
                    decorationBox(
                        colors.placeholderColor(
                            enabled,
                            isError,
                            interactionSource,
                            currentComposer,
                            ((sourceFlags shr 9) and 7168) or
                                ((shiftedFlags and 896) or ((shiftedFlags and 14) or (shiftedFlags and 112)))
                        ).value.value.toLong(),
                        MaterialTheme.typography.bodyLarge,
                        body,
                        currentComposer,
                        (bodyFlags shr 9) and 896,
                        0
                    )
                }
            }

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
