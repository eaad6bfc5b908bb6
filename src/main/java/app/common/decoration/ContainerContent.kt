/*
 * Lays out the body inside a Box tagged with the layout id "Container", whose modifier comes from
 * containerModifier given the current size and padding. Tagging by id lets an enclosing layout
 * pick out this child among its measurables by that id. Because sizeState.value is read while
 * composing, storing a new size makes this content compose again with a rebuilt modifier.
 */
package app.common.decoration

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.layoutId
import kotlin.jvm.internal.Lambda

/**
 * "Container" 레이아웃 ID를 붙인 모디파이어로 Box를 구성하고
 * 그 안에 body를 배치하는 컴포저블 객체.
 *
 * @param sizeState 컨테이너 모디파이어에 전달되는 크기 상태
 * @param paddingValues 컨테이너 모디파이어에 전달되는 값
 * @param body      실제 콘텐츠를 작성하는 람다
 * @param bodyFlags body 호출 시 사용할 컴포저 플래그
 */
internal class ContainerContent(
    private val sizeState: MutableState<Size>,
    private val paddingValues: PaddingValues,
    private val body: Function2<Composer, Int, Unit>,
    private val bodyFlags: Int
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // The content is reused through skipToGroupEnd only when changed masked with 11 equals 2
        // and the composer may skip.
        if ((changed and 11) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    46630971,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous> (AppDecorationBox.kt:374)"
                )
            }

            // containerModifier receives a modifier that already carries the layout id, along with
            // a snapshot of the size read at this moment.
            val modifier = containerModifier(
                Modifier.layoutId(
                    "Container"
                ),
                sizeState.value,
                paddingValues
            )

            // The Box is composed on this same composer.
            composer.invokeComposable {
                // propagateMinConstraints makes the Box hand its minimum width and height down to
                // the body, so the body is never measured smaller than the container's minimums.
                Box(modifier, propagateMinConstraints = true) {
                    // The body receives bodyFlags shifted right 21 and masked with 14; for a
                    // bodyFlags of 29360128, which is 14 shifted left 21, this gives back 14.
                    body.invoke(
                        currentComposer,
                        (bodyFlags shr 21) and 14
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
