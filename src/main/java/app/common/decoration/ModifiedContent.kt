package app.common.decoration

import e1.q1_2
import kotlin.jvm.internal.Lambda
import l0.k_2
import l0.n_2
import l0.q_2
import l0.w2_2
import l0.y_2
import l0.z3_2
import r1.g0_2
import t1.g_2
import y0.b_2

/**
 * 전달된 modifier에 padding 값을 적용한 Box 안에서
 * stateSource가 돌려주는 색으로 decorationBox를 호출하는 컴포저블 객체.
 *
 * @param padding modifier에 적용할 값
 * @param stateSource 색 조회용 상태 소스
 * @param enabled 활성 여부
 * @param selected 선택 여부
 * @param interactionSource 인터랙션 소스
 * @param sourceFlags stateSource 조회 시 사용할 플래그 비트
 * @param body 콘텐츠 본문
 * @param bodyFlags body 호출 시 사용할 플래그
 */
internal class ModifiedContent(
    private val padding: Float,
    private val stateSource: DecorationColors,
    private val enabled: Boolean,
    private val selected: Boolean,
    private val interactionSource: x.k_2,
    private val sourceFlags: Int,
    private val body: Function2<n_2, Int, Unit>,
    private val bodyFlags: Int
) : Lambda<Unit>(3), Function3<androidx.compose.ui.e_2, n_2, Int, Unit> {
    override fun invoke(
        modifier: androidx.compose.ui.e_2,
        composer: n_2,
        changed: Int
    ) {
        var dirty = changed
        if ((changed and 14) == 0) {
            dirty =
                dirty or if (composer.R(modifier)) 4
                else 2
        }
        if ((dirty and 91) != 18 || !composer.F()) {
            if (q_2.J()) {
                q_2.S(
                    -1317171730,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous> (AppDecorationBox.kt:299)"
                )
            }

            val wrapped = b1.a_2.a(
                modifier,
                padding
            )

            // Box 레이아웃을 직접 구성한다.
            composer.g(733328855)
            val measurePolicy: g0_2 = y.d_2.g(b_2.a.o(), false, composer, 0)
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
            val shiftedFlags = sourceFlags shr 6
            decorationBox(
                (stateSource.placeholderColor(
                    enabled,
                    selected,
                    interactionSource,
                    composer,
                    ((sourceFlags shr 9) and 7168) or
                        ((shiftedFlags and 896) or ((shiftedFlags and 14) or (shiftedFlags and 112)))
                ).value as q1_2).B(),
                j0.n_2.a.c(composer, j0.n_2.b).a(),
                body,
                composer,
                (bodyFlags shr 9) and 896,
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
