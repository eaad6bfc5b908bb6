package app.common.decoration

import b2.g0_2
import kotlin.jvm.internal.Lambda
import l0.k_2
import l0.n_2
import l0.q_2
import l0.w2_2
import l0.y_2
import l0.z3_2
import t1.g_2
import y0.b_2

/**
 * padding 값을 적용한 Box 안에서 color와 border로 decorationBox를 호출하는 컴포저블 객체.
 * bodyFlags는 21비트 이동하여 사용한다.
 *
 * @param padding 모디파이어에 적용할 값
 * @param color decorationBox에 전달할 색
 * @param border decorationBox에 전달할 스타일
 * @param body 콘텐츠 본문 람다
 * @param bodyFlags body 호출 시 사용할 플래그
 */
internal class TintedBoxContent(
    private val padding: Float,
    private val color: Long,
    private val border: g0_2,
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
                    1206686919,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous> (AppDecorationBox.kt:328)"
                )
            }

            val wrapped = b1.a_2.a(
                androidx.compose.ui.e_2.a_5,
                padding
            )

            // Box 레이아웃을 직접 구성한다.
            composer.g(733328855)
            val measurePolicy: r1.g0_2 = y.d_2.g(b_2.a.o(), false, composer, 0)
            composer.g(-1323940314)
            val compositeKeyHash = k_2.a(composer, 0)
            val localMap: y_2 = composer.t()
            val nodeFactory: g_2.a_2 = g_2.f_4
            val constructor: Function0<g_2> = nodeFactory.a()
            val materialized: Function3<w2_2<g_2>, n_2, Int, Unit> = r1.w_2.b(wrapped)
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
            decorationBox(
                color,
                border,
                body,
                composer,
                (bodyFlags shr 21) and 896,
                0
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
