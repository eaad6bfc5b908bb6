/*
 * Builds a new two-colour horizontal brush on each call, running left to right across the drawn
 * width.
 */
package app.login.widget

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** The accent gradient of the login screens' text (the colours GradientTextView draws with). */
object LoginGradient {
    fun textBrush(): Brush = Brush.horizontalGradient(listOf(Color(0xFFDC8573), Color(0xFFFEB869)))
}
