package app.common.decoration

import d1.l_2
import d1.m_2
import kotlin.jvm.internal.Lambda
import l0.r1_2

/**
 * 전달된 크기에 scale을 곱한 값이 현재 sizeState와 다를 때만
 * 상태를 갱신하여 불필요한 리컴포지션을 방지하는 콜백 객체.
 *
 * @param scale      크기 스케일 배율
 * @param sizeState  갱신할 크기 상태 홀더
 */
internal class SizeStateUpdater(
    private val scale: Float,
    private val sizeState: r1_2<l_2>
) : Lambda<Unit>(1), Function1<l_2, Unit> {
    override fun invoke(size: l_2) {
        val scaledWidth = l_2.i(size.m()) * scale
        val scaledHeight = l_2.g(size.m()) * scale

        if (
            l_2.i(sizeState.value.m()) != scaledWidth ||
            l_2.g(sizeState.value.m()) != scaledHeight
        ) {
            sizeState.value = l_2.c(
                m_2.a(
                    scaledWidth,
                    scaledHeight
                )
            )
        }
    }
}
