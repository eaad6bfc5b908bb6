package app.common.decoration

import kotlin.jvm.internal.Lambda
import l0.n_2
import l0.q_2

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
    private val body: Function2<n_2, Int, Unit>,
    private val bodyFlags: Int,
    private val withFill: Boolean,
    private val fillColor: Long
) : Lambda<Unit>(2), Function2<n_2, Int, Unit> {
    override fun invoke(
        composer: n_2,
        changed: Int
    ) {
        if ((changed and 11) != 2 || !composer.F()) {
            if (q_2.J()) {
                q_2.S(
                    -2005296446,
                    changed,
                    -1,
                    "com.example.app.common.view.CommonDecorationBox.<anonymous>.<anonymous>.<anonymous> (AppDecorationBox.kt:282)"
                )
            }

            val borderStroke = b2.h0_2.c(
                j0.n_2.a.c(composer, j0.n_2.b)
                    .a(),
                j0.n_2.a.c(composer, j0.n_2.b)
                    .b(),
                borderWidth
            )

            val container = if (withFill) {
                b2.g0_2.e(
                    borderStroke, fillColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null,
                    null, null, 0, 0, 0L, null, null, null, 0, 0, null, 16777214, null
                )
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

            if (q_2.J()) {
                q_2.R()
            }
        } else {
            composer.f()
        }
    }
}
