/*
 * Text input field that reports every focus change to an optional listener and hides the soft
 * keyboard from its window whenever it loses focus.
 */
package com.smart.aurzen.common.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.textfield.TextInputEditText

class ZenInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputEditText(context, attrs) {

    var focusedListener: ((isFocused: Boolean) -> Unit)? = null

    private fun hideKeyboardIfUnfocused(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flags 0 places no condition on how the keyboard was shown before hiding it.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // The listener runs before the keyboard is hidden and is told of both gains and losses of
        // focus.
        focusedListener?.invoke(focused)
        hideKeyboardIfUnfocused(this, focused)
    }

}
