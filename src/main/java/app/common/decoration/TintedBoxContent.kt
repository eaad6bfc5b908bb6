/*
 * Applies the stored alpha to a fresh Modifier, composes a Box with it, and inside that Box calls
 * decorationBox with the stored color, text style and body. It matches ColoredBoxContent except
 * for which bits of bodyFlags are forwarded.
 */
package app.common.decoration

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.internal.Lambda

/**
 * alpha 값을 적용한 Box 안에서 color와 textStyle로 decorationBox를 호출하는 컴포저블 객체.
 * bodyFlags는 21비트 이동하여 사용한다.
 *
 * @param alpha 모디파이어에 적용할 값
 * @param color decorationBox에 전달할 색
 * @param textStyle decorationBox에 전달할 스타일
 * @param body 콘텐츠 본문 람다
 * @param bodyFlags body 호출 시 사용할 플래그
 */
internal class TintedBoxContent(
    private val alpha: Float,
    private val color: Long,
    private val textStyle: TextStyle,
    private val body: Function2<Composer, Int, Unit>,
    private val bodyFlags: Int
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Skipping happens only when changed masked with 11 equals 2 and the composer allows it,
        // in which case skipToGroupEnd keeps the previous output.
        if ((changed and 11) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1206686919,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous> (AppDecorationBox.kt:328)"
                )
            }

            // An alpha of 1 leaves the contents opaque, and 0 makes them invisible while their
            // layout space is kept.
            val wrapped = Modifier.alpha(
                alpha
            )

            // The Box is composed on this same composer.
            composer.invokeComposable {
                Box(wrapped) {
                    // The flags forwarded are bodyFlags shifted right 21 and masked with 896; with
                    // only bit 28 set, 268435456 shifts to 128, which the mask keeps.
                    decorationBox(
                        color,
                        textStyle,
                        body,
                        currentComposer,
                        (bodyFlags shr 21) and 896,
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
