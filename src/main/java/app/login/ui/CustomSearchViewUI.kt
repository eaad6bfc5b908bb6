/*
 * A Compose search box that keeps its text and focus in two observable state fields owned by the
 * instance, so typed text lasts only as long as the object does. setCustomEditView draws a
 * single-line field with a search icon, a hint while the field is empty and a clear icon while it
 * is focused and holds text. setSearchPageView and SearchBox wrap it with editing on and a white
 * border. Every edit passes through one change handler that stores the text and calls the clear
 * listener once the text is empty. startSearch and updateText set the state from outside, and the
 * field redraws on its next recomposition.
 */
package app.login.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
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

class CustomSearchViewUI {
    /**
     * Read during composition, so a write from typing or from startSearch recomposes the field.
     */
    private val searchText = mutableStateOf("")
    /**
     * Written by the onFocusChanged callbacks and by startSearch. It picks the border colour and
     * gates the clear icon.
     */
    private val focused = mutableStateOf(false)

    /**
     * A no-op until setOnClear replaces it, so emptying the field does nothing beyond updating the
     * text.
     */
    private var onClear: () -> Unit = {}

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    fun setCustomEditView(
        editable: Boolean,
        callback: ((String) -> Unit)?,
        borderColor: Color
    ) {
        // Can be null, in which case the ?. call in onDone skips hiding.
        val keyboardController = LocalSoftwareKeyboardController.current

        // The keyboard is hidden only when editable is true. The callback gets the current text
        // as is, even when empty.
        val keyboardActions = KeyboardActions(
            onDone = {
                if (editable) keyboardController?.hide()
                callback?.invoke(searchText.value)
            }
        )

        // Shared by the typed text and the hint, so both have the same colour and size.
        val textStyle = TextStyle(color = colorResource(R.color.zen_7a7a7a), fontSize = 14.sp)

        // Both typing and the clear icon go through this handler. For example, deleting the last
        // character of "a" stores "" and calls onClear, just as tapping the clear icon does.
        val onValueChange: (String) -> Unit = { newValue ->
            searchText.value = newValue
            if (newValue.isEmpty()) {
                onClear()
            }
        }

        // The field is enabled only when editable is true, so with false it takes no input and
        // onDone never runs. The modifier swaps on focus, and both branches keep onFocusChanged so
        // focus tracking survives the swap.
        BasicTextField(
            value = searchText.value,
            onValueChange = onValueChange,
            modifier = if (focused.value) {
                // Focused branch: the border takes the theme colour instead of borderColor.
                Modifier
                    .fillMaxWidth()
                    .height(43.dp * MainApplication.AppState.density)
                    .background(colorResource(R.color.zen_1e1e1e), MaterialTheme.shapes.small)
                    .border(0.dp, colorResource(R.color.zen_theme), MaterialTheme.shapes.small)
                    .onFocusChanged { focusState ->
                        focused.value = focusState.isFocused
                    }
            } else {
                // Unfocused branch: the border takes the caller's borderColor.
                Modifier
                    .fillMaxWidth()
                    .height(43.dp * MainApplication.AppState.density)
                    .background(colorResource(R.color.zen_1e1e1e), MaterialTheme.shapes.small)
                    .border(0.dp, borderColor, MaterialTheme.shapes.small)
                    .onFocusChanged { focusState ->
                        focused.value = focusState.isFocused
                    }
            },
            enabled = editable,
            readOnly = false,
            textStyle = textStyle,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            keyboardActions = keyboardActions,
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            cursorBrush = SolidColor(colorResource(R.color.zen_theme)),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Leading search icon. It is drawn only, so it has no content description.
                    Icon(
                        painter = painterResource(id = R.drawable.zen_search_img),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(
                                start = 10.dp * MainApplication.AppState.density,
                                end = 5.dp * MainApplication.AppState.density
                            )
                            .size(18.dp * MainApplication.AppState.density),
                        tint = colorResource(R.color.zen_505050)
                    )
                    // weight(1f) gives this Box the width left over by the icons, which keeps the
                    // clear icon at the end of the row.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The hint sits under innerTextField in the same Box and is drawn only
                        // while the text is empty.
                        if (searchText.value.isEmpty()) {
                            Text(
                                text = stringResource(R.string.zen_search_hint),
                                color = colorResource(R.color.zen_7a7a7a),
                                style = textStyle
                            )
                        }
                        innerTextField()
                    }
                    // Both conditions must hold. startSearch can set focused without real focus,
                    // so the icon can show until the next focus change resets it.
                    if (focused.value && searchText.value.isNotEmpty()) {
                        Icon(
                            painter = painterResource(id = R.mipmap.zen_search_clear),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(end = 8.dp * MainApplication.AppState.density)
                                .size(16.dp * MainApplication.AppState.density)
                                .clickable { onValueChange("") },
                            tint = colorResource(R.color.zen_939393)
                        )
                    }
                }
            }
        )

    }

    @Composable
    fun setSearchPageView(
        callback: (String) -> Unit,
    ) {
        // The search page is always editable, with a white border while unfocused.
        setCustomEditView(
            editable = true,
            callback = callback,
            borderColor = colorResource(R.color.zen_white)
        )
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setOnClear(callback: () -> Unit) {
        onClear = callback
    }

    /**
     * Focus is set before the text, so a non-empty input shows the clear icon on the next draw.
     * This path does not request real focus. It also bypasses onValueChange, so it never calls
     * onClear, even for an empty input.
     */
    fun startSearch(input: String) {
        setFocused(true)
        setSearchText(input)
    }

    /** The search page's box: [setSearchPageView]. */
    @Composable
    fun SearchBox(callback: (String) -> Unit) {
        setSearchPageView(callback)
    }

    /**
     * Same effect as setOnClear: it replaces the single listener.
     */
    fun setOnClearListener(callback: () -> Unit) {
        setOnClear(callback)
    }

    /** Puts [input] in the box, drawn focused, as [startSearch] does. */
    fun updateText(input: String) {
        startSearch(input)
    }

    private fun setFocused(value: Boolean) {
        focused.value = value
    }

    private fun setSearchText(value: String) {
        searchText.value = value
    }

    private fun getSearchText(): String {
        return searchText.value
    }

    private fun getFocused(): Boolean {
        return focused.value
    }

}
