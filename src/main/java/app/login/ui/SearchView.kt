/*
 * Two composables draw a rounded, single-line search field. SetCustomEditView keeps the typed text
 * and a focus flag in remembered state, and the focus flag picks the border color. The keyboard's
 * Done action passes the current text to the optional callback. A decoration box lays out a
 * leading icon, a hint shown only while the text is empty, the field itself, and a clear icon
 * shown only while focused with text present. SetMailSearchView wraps a disabled copy in a padded
 * box and turns any press on it into its callback, with every size scaled by
 * MainApplication.AppState.density before becoming dp.
 */
package app.login.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.smart.aurzen.MainApplication
import com.smart.aurzen.R

/**
 * Set custom edit view
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SetCustomEditView(
    editable: Boolean,
    onSearchClick: ((String) -> Unit)?,
    inputColor: Color
) {
    // Search keywords
    var searchText by remember { mutableStateOf("") }
    // May be null when no soft keyboard controller is available, and the safe call in onDone then
    // skips hiding.
    val keyboardController = LocalSoftwareKeyboardController.current

    // The keyboard is hidden only for an editable field, and the text is reported only when
    // onSearchClick is non-null.
    val searchAction = KeyboardActions(
        onDone = {
            // Hide the soft keyboard
            if (editable) keyboardController?.hide()
            // Search click event return search keywords
            onSearchClick?.invoke(searchText)
        })
    // Drives both the border color and the clear icon, and is written from onFocusChanged in both
    // modifier branches.
    var hasFocus by remember { mutableStateOf(false) }
    // Shared by the hint and the typed text, so both use the same color and size.
    val textStyle = TextStyle(
        color = colorResource(id = R.color.zen_7a7a7a),
        fontSize = 14.sp,
    )
    // The field and the clear icon both use this setter. Clearing to "" brings the hint back and,
    // through the isNotEmpty check, removes the clear icon.
    val onValueChange: (String) -> Unit = { searchText = it }

    // The two modifier branches differ only in border color, and each re-attaches onFocusChanged
    // so focus tracking survives the swap. Heights scale with density, so a density of 2 gives
    // 86.dp.
    BasicTextField(
        value = searchText, onValueChange = onValueChange, modifier = when (hasFocus) {
            // Focused: theme colored border
            true -> Modifier
                .fillMaxWidth()
                .height((43 * MainApplication.AppState.density).dp)
                .background(
                    color = colorResource(id = R.color.zen_1e1e1e), MaterialTheme.shapes.extraLarge
                )
                .border(0.dp, colorResource(id = R.color.zen_theme), MaterialTheme.shapes.extraLarge)
                .onFocusChanged {
                    // Gaining focus flips hasFocus, which recomposes into the other branch with
                    // the theme border.
                    hasFocus = it.isFocused
                }
            // Not focused: border in the given color
            else -> Modifier
                .fillMaxWidth()
                .height((43 * MainApplication.AppState.density).dp)
                .background(
                    color = colorResource(id = R.color.zen_1e1e1e), MaterialTheme.shapes.extraLarge
                )
                .border(0.dp, inputColor, MaterialTheme.shapes.extraLarge)
                .onFocusChanged {
                    hasFocus = it.isFocused
                }
        },
        enabled = editable,
        readOnly = false,
        singleLine = true,
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text
        ),
        keyboardActions = searchAction,
        visualTransformation = VisualTransformation.None,
        cursorBrush = SolidColor(colorResource(id = R.color.zen_theme)),
        decorationBox = @Composable { innerTextField ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Search icon
                Icon(
                    painter = painterResource(id = R.drawable.zen_search_img),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(
                            start = (10 * MainApplication.AppState.density).dp,
                            end = (5 * MainApplication.AppState.density).dp
                        )
                        .size((18 * MainApplication.AppState.density).dp),
                    tint = colorResource(id = R.color.zen_505050)
                )
                // weight(1f) gives this box the width left after the icons, so the hint and the
                // typed text overlap at the same start.
                Box(modifier = Modifier.weight(1f)) {
                    // Search prompt text
                    if (searchText.isEmpty()) {
                        // Drawn beneath innerTextField in the same Box, and removed as soon as the
                        // first character is typed.
                        Text(
                            text = stringResource(id = R.string.zen_search_hint),
                            color = colorResource(id = R.color.zen_7a7a7a),
                            style = textStyle
                        )
                    }
                    // BasicTextField requires the decoration box to call innerTextField exactly
                    // once.
                    innerTextField()
                }
                // Clear button, shown while focused and not empty
                if (hasFocus && searchText.isNotEmpty()) {
                    // Clicking calls onValueChange("") rather than writing searchText directly, so
                    // clearing goes through the same state path as typing.
                    Icon(
                        painter = painterResource(id = R.mipmap.zen_search_clear),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = (8 * MainApplication.AppState.density).dp)
                            .size((16 * MainApplication.AppState.density).dp)
                            .clickable(
                                onClick = {
                                    onValueChange("")
                                }),
                        tint = colorResource(id = R.color.zen_939393)
                    )
                }
            }
        }
    )

}

/**
 * Non-editable search bar; a press anywhere on it invokes [onViewClick].
 */
@Composable
fun SetMailSearchView(onViewClick: (() -> Unit)) {
    // Applies 30 scaled dp of horizontal inset on each side of the bar.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(
                start = (30 * MainApplication.AppState.density).dp,
                end = (30 * MainApplication.AppState.density).dp
            )
    ) {
        // Keyed on Unit, so the gesture detector keeps running across recompositions instead of
        // restarting.
        Column(modifier = Modifier.pointerInput(Unit) {
            // onPress fires at press down, so the callback runs before release, even if the press
            // is later cancelled.
            detectTapGestures(onPress = { onViewClick() })
        }) {
            // editable = false disables the field, so it takes no focus or input, and the
            // transparent color hides its unfocused border.
            SetCustomEditView(editable = false, onSearchClick = null, inputColor = Color.Transparent)
        }
    }

}
