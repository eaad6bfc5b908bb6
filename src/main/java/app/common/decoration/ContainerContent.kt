package app.common.decoration

import d1.l_2
import kotlin.jvm.internal.Lambda
import l0.k_2
import l0.n_2
import l0.q_2
import l0.r1_2
import l0.w2_2
import l0.y_2
import l0.z3_2
import r1.g0_2
import t1.g_2
import y.a0_2
import y0.b_2

/**
 * "Container" 레이아웃 ID를 붙인 모디파이어로 Box를 구성하고
 * 그 안에 body를 배치하는 컴포저블 객체.
 *
 * @param sizeState 컨테이너 모디파이어에 전달되는 크기 상태
 * @param shape     컨테이너 모디파이어에 전달되는 값
 * @param body      실제 콘텐츠를 작성하는 람다
 * @param bodyFlags body 호출 시 사용할 컴포저 플래그
 */
internal class ContainerContent(
    private val sizeState: r1_2<l_2>,
    private val shape: a0_2,
    private val body: Function2<n_2, Int, Unit>,
    private val bodyFlags: Int
) : Lambda<Unit>(2), Function2<n_2, Int, Unit> {
    override fun invoke(
        composer: n_2,
        changed: Int
    ) {
        if ((changed and 11) != 2 || !composer.F()) {
            if (q_2.J()) {
                q_2.S(
                    46630971,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous> (AppDecorationBox.kt:374)"
                )
            }

            val modifier = containerModifier(
                androidx.compose.ui.layout.a_2.b(
                    androidx.compose.ui.e_2.a_5,
                    "Container"
                ),
                sizeState.value.m(),
                shape
            )

            // Box 레이아웃을 직접 구성한다.
            composer.g(733328855)
            val measurePolicy: g0_2 = y.d_2.g(b_2.a.o(), true, composer, 48)
            composer.g(-1323940314)
            val compositeKeyHash = k_2.a(composer, 0)
            val localMap: y_2 = composer.t()
            val nodeFactory: g_2.a_2 = g_2.f_4
            val constructor: Function0<g_2> = nodeFactory.a()
            val materialized: Function3<w2_2<g_2>, n_2, Int, Unit> = r1.w_2.b(modifier)
            if (composer.Q() !is l0.f_2) {
                k_2.c()
            }
            composer.E()
            if (composer.r()) {
                composer.L(constructor)
            } else {
                composer.v()
            }
            val updater: n_2 = z3_2.a(composer)
            z3_2.b(updater, measurePolicy, nodeFactory.e())
            z3_2.b(updater, localMap, nodeFactory.g())
            val setCompositeKeyHash = nodeFactory.b()
            if (updater.r() || updater.i() != compositeKeyHash) {
                updater.D(compositeKeyHash)
                updater.h(compositeKeyHash, setCompositeKeyHash)
            }
            materialized.invoke(w2_2.a(w2_2.b(composer)), composer, 0)
            composer.g(2058660585)
            val boxScope = androidx.compose.foundation.layout.b_2.a
            body.invoke(
                composer,
                (bodyFlags shr 21) and 14
            )
            composer.K()
            composer.M()
            composer.K()
            composer.K()

            if (q_2.J()) {
                q_2.R()
            }
        } else {
            composer.f()
        }
    }
}
