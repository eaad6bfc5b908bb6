/*
 * Builds the decoration of an outlined text field by calling material3's
 * OutlinedTextFieldDefaults.DecorationBox with every slot wrapped in a piece of this package.
 * Those pieces take colours as packed Long values and content as functions of the composer and
 * change flags, so invokeComposable and asBody convert between composable lambdas and that form.
 * decorationBox provides a colour and text style to a slot. CommonDecorationBox works out focus,
 * the animated values and each slot's colour through stateColor. The measured label size goes into
 * a shared state that containerModifier reads to cut the label's gap out of the outline.
 */
package app.common.decoration

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/** The colours of the text field in each state: material3's TextFieldColors. */
typealias DecorationColors = TextFieldColors

/**
 * Runs the composable [content] on [this] composer and returns its result, the way the Compose
 * runtime itself invokes a composable lambda (a composable lambda is a function of the composer
 * and the change flags). The decoration pieces of this package are written against the composer,
 * so they reach composables through this.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Composer.invokeComposable(content: @Composable () -> T): T =
    (content as Function2<Composer, Int, T>).invoke(this, 1)

/**
 * material3's text field Decoration: [content] gets [contentColor] (a packed Color) as its content
 * colour and, when given, [typography] merged into the current text style. Bit 2 of [default]
 * marks [typography] as left out; bits 7-9 of [changed] are the change flags of [content].
 */
internal fun decorationBox(
    contentColor: Long,
    typography: TextStyle?,
    content: Function2<Composer, Int, Unit>,
    composer: Composer,
    changed: Int,
    default: Int
) {
    // e.g. default = 2 or 3 drops typography even when it is non-null, and the current style is
    // used unchanged; default = 0 keeps it.
    val style = if ((default and 2) != 0) null else typography
    composer.invokeComposable {
        // merge lets the given style override only the attributes it sets; the rest come from the
        // surrounding style.
        val textStyle = if (style != null) LocalTextStyle.current.merge(style) else LocalTextStyle.current
        // The Long holds the packed bits of a Color; toULong gives back the ULong the Color value
        // class wraps, without changing any bit.
        CompositionLocalProvider(
            LocalContentColor provides Color(contentColor.toULong()),
            LocalTextStyle provides textStyle
        ) {
            // Shifting by 6 moves the caller's flags for content down to bits 1-3, and the mask 14
            // (binary 1110) keeps them; e.g. changed = 896 (bits 7, 8 and 9) passes 14.
            content.invoke(currentComposer, (changed shr 6) and 14)
        }
    }
}

/** The gap between the floating label and the ends of the outline's cut-out. */
private val OutlineCutoutPadding = 4.dp

/**
 * Cuts the floating label's place out of the outline drawn by [modifier]'s content: a gap as wide
 * as [labelSize] plus a little padding, starting at the field's content padding.
 */
internal fun containerModifier(modifier: Modifier, labelSize: Size, paddingValues: PaddingValues): Modifier =
    modifier.drawWithContent {
        val labelWidth = labelSize.width
        // Zero width means no label, or one not measured yet, so the outline is drawn whole.
        if (labelWidth > 0f) {
            // 4.dp in pixels at the current density.
            val innerPadding = OutlineCutoutPadding.toPx()
            // The gap starts one padding before the start content padding, in left-to-right terms;
            // e.g. at density 1 with 16 px start padding and a 40 px label, leftLtr is 12 and
            // rightLtr is 12 + 40 + 8 = 60.
            val leftLtr = paddingValues.calculateLeftPadding(layoutDirection).toPx() - innerPadding
            val rightLtr = leftLtr + labelWidth + 2 * innerPadding
            // Right-to-left mirrors the span from the right edge; on a 300 px wide field the
            // example gives 240 to 288. leftLtr is floored at 0, so a start padding under 4 dp
            // cannot push the gap past the edge.
            val left = if (layoutDirection == LayoutDirection.Rtl) size.width - rightLtr else leftLtr.coerceAtLeast(0f)
            val right = if (layoutDirection == LayoutDirection.Rtl) size.width - leftLtr.coerceAtLeast(0f) else rightLtr
            val labelHeight = labelSize.height
            // ClipOp.Difference draws everything except the rectangle, which spans the label's
            // height centred on the top edge at y = 0, so only the outline behind the label
            // disappears.
            clipRect(left, -labelHeight / 2, right, labelHeight / 2, ClipOp.Difference) {
                // The outer scope's drawContent is called inside the clip, so the clip applies to
                // it.
                this@drawWithContent.drawContent()
            }
        } else {
            drawContent()
        }
    }

/** material3's pick of a state colour: disabled first, then error, then focused. */
internal fun stateColor(
    enabled: Boolean,
    isError: Boolean,
    focused: Boolean,
    disabled: Color,
    error: Color,
    focusedColor: Color,
    unfocused: Color
): Color = when {
    // e.g. disabled and in error gives the disabled colour; enabled, in error and focused gives
    // the error colour.
    !enabled -> disabled
    isError -> error
    focused -> focusedColor
    else -> unfocused
}

/**
 * The placeholder colour of the field's current state, read with an explicit composer; [changed]
 * holds the arguments' change flags (the colour is worked out afresh on every call).
 */
internal fun DecorationColors.placeholderColor(
    enabled: Boolean,
    isError: Boolean,
    interactionSource: InteractionSource,
    composer: Composer,
    changed: Int
): State<Color> = composer.invokeComposable {
    // Focus is collected as state, so a focus change recomposes and the colour is picked again.
    val focused by interactionSource.collectIsFocusedAsState()
    // rememberUpdatedState keeps returning the same State object across recompositions and only
    // updates its value.
    rememberUpdatedState(
        stateColor(
            enabled, isError, focused,
            disabledPlaceholderColor, errorPlaceholderColor, focusedPlaceholderColor, unfocusedPlaceholderColor
        )
    )
}

/**
 * The decoration of an outlined text field: each slot goes through its decoration piece (label:
 * BorderedContent, placeholder: ModifiedContent, leading and trailing icons: PlainContent and
 * DefaultContent, prefix and suffix: ColoredBoxContent and TintedBoxContent, supporting text:
 * BoxContent, outline: ContainerContent), and material3's outlined decoration box lays them out.
 * The label floats, and placeholder, prefix and suffix show, once the field is focused or holds
 * text (without a label they always show).
 */
@Composable
internal fun CommonDecorationBox(
    value: String,
    innerTextField: @Composable () -> Unit,
    visualTransformation: VisualTransformation,
    label: @Composable (() -> Unit)?,
    placeholder: @Composable (() -> Unit)?,
    leadingIcon: @Composable (() -> Unit)?,
    trailingIcon: @Composable (() -> Unit)?,
    prefix: @Composable (() -> Unit)?,
    suffix: @Composable (() -> Unit)?,
    supportingText: @Composable (() -> Unit)?,
    singleLine: Boolean,
    enabled: Boolean,
    isError: Boolean,
    interactionSource: InteractionSource,
    colors: DecorationColors,
    shape: Shape
) {
    // Emptiness is judged on the transformed text, recomputed only when value or the
    // transformation changes; a transformation that turns an empty value into text makes the label
    // float.
    val transformedText = remember(value, visualTransformation) {
        visualTransformation.filter(AnnotatedString(value))
    }.text.text
    val focused by interactionSource.collectIsFocusedAsState()
    // e.g. unfocused with an empty value: the label rests inside (progress 0) and, when a label
    // exists, placeholder, prefix and suffix fade to alpha 0.
    val labelFloats = focused || transformedText.isNotEmpty()
    val contentShown = labelFloats || label == null
    // The label's position animates between 0 (resting) and 1 (floating) instead of jumping.
    val labelProgress by animateFloatAsState(if (labelFloats) 1f else 0f, label = "labelProgress")
    val placeholderAlpha by animateFloatAsState(if (contentShown) 1f else 0f, label = "placeholderAlpha")
    // Same target as placeholderAlpha, but kept as its own animation.
    val prefixSuffixAlpha by animateFloatAsState(if (contentShown) 1f else 0f, label = "prefixSuffixAlpha")

    val typography = MaterialTheme.typography
    val labelColor = stateColor(
        enabled, isError, focused,
        colors.disabledLabelColor, colors.errorLabelColor, colors.focusedLabelColor, colors.unfocusedLabelColor
    )
    // As in material3, a text style colour set on only one of the two label styles is
    // replaced by the label colour.
    val overrideStyleColor =
        (typography.bodyLarge.color == Color.Unspecified) != (typography.bodySmall.color == Color.Unspecified)
    // A floating label takes the small style's colour and a resting one the large style's; an
    // unspecified colour falls back to labelColor.
    val labelStyleColor =
        (if (labelFloats) typography.bodySmall.color else typography.bodyLarge.color).takeOrElse { labelColor }
    // Written when the label is measured and read by the outline's cut-out; remember keeps it
    // across recompositions, and until then Size.Zero means no cut-out.
    val labelSize = remember { mutableStateOf(Size.Zero) }
    // The same padding goes to the decoration box and to the outline, so the cut-out lines up with
    // the label's start.
    val contentPadding = OutlinedTextFieldDefaults.contentPadding()

    OutlinedTextFieldDefaults.DecorationBox(
        value = value,
        innerTextField = innerTextField,
        enabled = enabled,
        singleLine = singleLine,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
        isError = isError,
        label = label?.let {
            {
                // Made on each recomposition of the label slot with the current progress and the
                // shared size state, and called with every measured size.
                val onLabelMeasured = SizeStateUpdater(labelProgress, labelSize)
                // Like material3's layout, report the label's size on every measure.
                Box(
                    Modifier.layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints)
                        // The measured size is in pixels, as containerModifier expects.
                        onLabelMeasured(Size(placeable.width.toFloat(), placeable.height.toFloat()))
                        // The label keeps its own size and sits at the origin, so the wrapper adds
                        // no space.
                        layout(placeable.width, placeable.height) { placeable.place(0, 0) }
                    }
                ) {
                    // Colours are passed as the raw packed value of Color, which the piece takes
                    // as Long.
                    BorderedContent(
                        labelProgress, labelColor.value.toLong(), it.asBody(), 0,
                        overrideStyleColor, labelStyleColor.value.toLong()
                    ).invoke(currentComposer, 0)
                }
            }
        },
        placeholder = placeholder?.let {
            {
                // The placeholder piece gets the colours and field state with its fade alpha
                // rather than a colour picked here.
                ModifiedContent(placeholderAlpha, colors, enabled, isError, interactionSource, 0, it.asBody(), 0)
                    .invoke(Modifier, currentComposer, 0)
            }
        },
        leadingIcon = leadingIcon?.let {
            {
                // Icons, prefix, suffix and supporting text each pick their colour in the same
                // disabled, error, focused order.
                val color = stateColor(
                    enabled, isError, focused,
                    colors.disabledLeadingIconColor, colors.errorLeadingIconColor,
                    colors.focusedLeadingIconColor, colors.unfocusedLeadingIconColor
                )
                PlainContent(color.value.toLong(), it.asBody()).invoke(currentComposer, 0)
            }
        },
        trailingIcon = trailingIcon?.let {
            {
                val color = stateColor(
                    enabled, isError, focused,
                    colors.disabledTrailingIconColor, colors.errorTrailingIconColor,
                    colors.focusedTrailingIconColor, colors.unfocusedTrailingIconColor
                )
                DefaultContent(color.value.toLong(), it.asBody()).invoke(currentComposer, 0)
            }
        },
        prefix = prefix?.let {
            {
                val color = stateColor(
                    enabled, isError, focused,
                    colors.disabledPrefixColor, colors.errorPrefixColor, colors.focusedPrefixColor, colors.unfocusedPrefixColor
                )
                // Prefix and suffix share the large body style and the same fade alpha.
                ColoredBoxContent(prefixSuffixAlpha, color.value.toLong(), typography.bodyLarge, it.asBody(), 0)
                    .invoke(currentComposer, 0)
            }
        },
        suffix = suffix?.let {
            {
                val color = stateColor(
                    enabled, isError, focused,
                    colors.disabledSuffixColor, colors.errorSuffixColor, colors.focusedSuffixColor, colors.unfocusedSuffixColor
                )
                TintedBoxContent(prefixSuffixAlpha, color.value.toLong(), typography.bodyLarge, it.asBody(), 0)
                    .invoke(currentComposer, 0)
            }
        },
        supportingText = supportingText?.let {
            {
                val color = stateColor(
                    enabled, isError, focused,
                    colors.disabledSupportingTextColor, colors.errorSupportingTextColor,
                    colors.focusedSupportingTextColor, colors.unfocusedSupportingTextColor
                )
                // Supporting text uses the small body style and has no fade.
                BoxContent(color.value.toLong(), typography.bodySmall, it.asBody()).invoke(currentComposer, 0)
            }
        },
        colors = colors,
        contentPadding = contentPadding,
        container = {
            val outline: @Composable () -> Unit = {
                OutlinedTextFieldDefaults.Container(
                    enabled = enabled,
                    isError = isError,
                    interactionSource = interactionSource,
                    colors = colors,
                    shape = shape
                )
            }
            ContainerContent(labelSize, contentPadding, outline.asBody(), 0).invoke(currentComposer, 0)
        }
    )
}

/** A composable lambda as the function of the composer and change flags it is compiled to. */
@Suppress("UNCHECKED_CAST")
private fun (@Composable () -> Unit).asBody(): Function2<Composer, Int, Unit> = this as Function2<Composer, Int, Unit>
