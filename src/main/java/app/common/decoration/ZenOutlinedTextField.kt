/*
 * Wraps BasicTextField into a material3-style outlined field. OutlinedTextField works out the text
 * colour and the label spacing, then hands the inner text field to CommonDecorationBox, which
 * places label, icons, placeholder and outline around it. One remembered MutableInteractionSource
 * is shared by the text field and the decoration, so the focus the decoration reacts to is the
 * text field's own. ZenOutlinedTextFieldDefaults.colors supplies the default colours, changing
 * only the outline colours passed to it.
 */
package app.common.decoration

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.takeOrElse

/**
 * An outlined text field like material3's OutlinedTextField (value and onValueChange as a String),
 * decorated by the pieces of this package (see CommonDecorationBox).
 */
object ZenOutlinedTextField {

    /**
     * value is the whole current text; an edit is reported through onValueChange and shows only
     * once the caller passes the new value back.
     */
    @Composable
    fun OutlinedTextField(
        value: String,
        onValueChange: (String) -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        textStyle: TextStyle = LocalTextStyle.current,
        label: @Composable (() -> Unit)? = null,
        placeholder: @Composable (() -> Unit)? = null,
        leadingIcon: @Composable (() -> Unit)? = null,
        trailingIcon: @Composable (() -> Unit)? = null,
        prefix: @Composable (() -> Unit)? = null,
        suffix: @Composable (() -> Unit)? = null,
        supportingText: @Composable (() -> Unit)? = null,
        isError: Boolean = false,
        visualTransformation: VisualTransformation = VisualTransformation.None,
        keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
        singleLine: Boolean = false,
        shape: Shape = OutlinedTextFieldDefaults.shape,
        colors: DecorationColors = ZenOutlinedTextFieldDefaults.colors()
    ) {
        // Remembered so the same source survives recomposition; it is shared by BasicTextField and
        // the decoration.
        val interactionSource = remember { MutableInteractionSource() }
        val focused by interactionSource.collectIsFocusedAsState()
        // An explicit colour in textStyle wins; only an unspecified one is replaced by the state
        // colour.
        val textColor = textStyle.color.takeOrElse {
            stateColor(
                enabled, isError, focused,
                colors.disabledTextColor, colors.errorTextColor, colors.focusedTextColor, colors.unfocusedTextColor
            )
        }
        // Merging a style that sets only a colour leaves the rest of textStyle unchanged.
        val mergedTextStyle = textStyle.merge(TextStyle(color = textColor))
        // The floating label sits on the outline, so half its line height is kept free above it.
        val labelHalfHeight = with(LocalDensity.current) {
            // A theme line height left unspecified falls back to 16 sp; at font scale 1 that is 16
            // dp, halved to 8 dp of top padding.
            MaterialTheme.typography.bodySmall.lineHeight.takeOrElse { 16.sp }.toDp() / 2
        }
        // The default error text from Compose UI's resources, passed to SemanticsApplier together
        // with isError.
        val errorMessage = stringResource(androidx.compose.ui.R.string.default_error_message)

        // Selection handles and highlight inside the field use the colours' selection colours.
        CompositionLocalProvider(LocalTextSelectionColors provides colors.textSelectionColors) {
            // Padding comes before defaultMinSize in the chain, so the minimum size applies inside
            // the label padding. While isError the cursor takes the error colour, and singleLine
            // limits maxLines to 1, otherwise it is unlimited.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = modifier
                    .then(
                        if (label != null) {
                            // With a label, the descendants' semantics merge into the field's node
                            // and the top padding leaves room for the floating label.
                            Modifier.semantics(mergeDescendants = true) {}.padding(top = labelHalfHeight)
                        } else {
                            // Without a label, neither merging nor top padding is added.
                            Modifier
                        }
                    )
                    .semantics(properties = SemanticsApplier(isError, errorMessage))
                    .defaultMinSize(
                        minWidth = OutlinedTextFieldDefaults.MinWidth,
                        minHeight = OutlinedTextFieldDefaults.MinHeight
                    ),
                enabled = enabled,
                textStyle = mergedTextStyle,
                cursorBrush = SolidColor(if (isError) colors.errorCursorColor else colors.cursorColor),
                visualTransformation = visualTransformation,
                keyboardOptions = keyboardOptions,
                interactionSource = interactionSource,
                singleLine = singleLine,
                maxLines = if (singleLine) 1 else Int.MAX_VALUE,
                decorationBox = { innerTextField ->
                    CommonDecorationBox(
                        value = value,
                        innerTextField = innerTextField,
                        visualTransformation = visualTransformation,
                        label = label,
                        placeholder = placeholder,
                        leadingIcon = leadingIcon,
                        trailingIcon = trailingIcon,
                        prefix = prefix,
                        suffix = suffix,
                        supportingText = supportingText,
                        singleLine = singleLine,
                        enabled = enabled,
                        isError = isError,
                        interactionSource = interactionSource,
                        colors = colors,
                        shape = shape
                    )
                }
            )
        }
    }
}

/** Defaults of [ZenOutlinedTextField], as material3's OutlinedTextFieldDefaults. */
object ZenOutlinedTextFieldDefaults {

    /**
     * material3's outlined text field colours with the given outline colours; an unspecified
     * colour keeps the theme's.
     */
    @Composable
    fun colors(
        focusedBorderColor: Color = Color.Unspecified,
        unfocusedBorderColor: Color = Color.Unspecified
    ): DecorationColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = focusedBorderColor,
        unfocusedBorderColor = unfocusedBorderColor
    )
}
