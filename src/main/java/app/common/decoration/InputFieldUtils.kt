package app.common.decoration

import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.Spanned
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.smart.aurzen.R
import java.util.regex.Pattern

/**
 * The grey hint shows at rest; the theme colour applies once focused.
 */
fun TextInputLayout.applyHintColors() {
    setDefaultHintTextColor(
        ColorStateList.valueOf(resources.getColor(R.color.zen_7a7a7a, null))
    )
    setHintTextColor(
        ColorStateList.valueOf(resources.getColor(R.color.zen_theme, null))
    )
}

fun TextInputEditText.addLengthAndPatternFilter() {
    // The length filter runs first, so the pattern sees only text already capped at 64.
    filters = arrayOf(
        InputFilter.LengthFilter(64),
        // Drops any inserted text that contains characters outside the allowed set
        InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->
            val str = source.toString()
            // Space is excluded, so pasting "ab c" drops the whole paste; deletions fail {1,64},
            // but returning "" still deletes.
            val matcher = Pattern.compile("^[a-zA-Z0-9!\"#\$%&'()*+,\\-.:;<=>?@\\[\\]^_`\\\\/{|}~]{1,64}$")
                .matcher(str)

            if (!matcher.find())
                ""
            else
                null
        },
    )
}


/**
 * Registers an IME "Done" handler on a [TextInputEditText].
 *
 * When the keyboard's "Done" action fires, the field's focus is cleared
 * and [onDone] is invoked. The default [onDone] does nothing.
 */
fun TextInputEditText.setOnImeDoneListener(onDone: () -> Unit = {}) {
    setOnEditorActionListener(object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                clearFocus()
                onDone()
                return true
            }
            // Other actions return false so default editor handling still runs.
            return false
        }
    })

}
