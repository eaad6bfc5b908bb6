package app.profile.view

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/** Text brushes of the profile and password screens. */
object ZenBrush {
    /** The accent gradient when [enabled], else the grey of a disabled text. */
    fun textGradient(enabled: Boolean): Brush =
        if (enabled) Brush.horizontalGradient(listOf(Color(0xFFDC8573), Color(0xFFFEB869)))
        else SolidColor(Color(0xFF666666))
}
