/*
 * Supplies a semantics block that, when hasDescription is true, marks the node as being in error
 * with description as the text, and leaves the properties untouched otherwise.
 */
package app.common.decoration

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.error
import kotlin.jvm.internal.Lambda

/**
 * hasDescription이 true일 때만 의미론 속성에 description을 설정하는 람다 객체.
 *
 * @param hasDescription 설정 여부
 * @param description 설정할 텍스트
 */
internal class SemanticsApplier(
    private val hasDescription: Boolean,
    private val description: String
) : Lambda<Unit>(1), Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        if (hasDescription) {
            // error sets the semantics error message that accessibility services announce, so the
            // text is reported as an error rather than as a content description.
            properties.error(
                description
            )
        }
    }
}
