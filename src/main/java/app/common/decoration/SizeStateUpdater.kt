/*
 * Scales each reported size by scale and writes the result into sizeState only when its width or
 * height differs from the value the state already holds.
 */
package app.common.decoration

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Size
import kotlin.jvm.internal.Lambda

/**
 * 전달된 크기에 scale을 곱한 값이 현재 sizeState와 다를 때만
 * 상태를 갱신하여 불필요한 리컴포지션을 방지하는 콜백 객체.
 *
 * @param scale      크기 스케일 배율
 * @param sizeState  갱신할 크기 상태 홀더
 */
internal class SizeStateUpdater(
    private val scale: Float,
    private val sizeState: MutableState<Size>
) : Lambda<Unit>(1), Function1<Size, Unit> {
    override fun invoke(size: Size) {
        val scaledWidth = size.width * scale
        val scaledHeight = size.height * scale

        // Floats are compared exactly. With scale 0.5, a size of 200 by 100 becomes 100 by 50, and
        // a repeat of that same size writes nothing.
        if (
            sizeState.value.width != scaledWidth ||
            sizeState.value.height != scaledHeight
        ) {
            sizeState.value = Size(
                scaledWidth,
                scaledHeight
            )
        }
    }
}
