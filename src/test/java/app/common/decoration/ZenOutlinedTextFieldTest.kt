/*
 * Composes ZenOutlinedTextField with every slot filled inside a Robolectric activity. It drives
 * the field through empty, typed, focused-and-empty and error states, checking which slot texts
 * show, what the change callback receives, and the border colours and label gap in the rendered
 * pixels.
 */
package app.common.decoration

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import app.support.ComposeProbe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode is what lets ComposeProbe.pixels read real rendered colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ZenOutlinedTextFieldTest {

    @Test
    fun fieldFloatsItsLabelIntoTheOutlineAndShowsSlotsByState() {
        val typed = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MaterialTheme {
                // The value lives in composition state, so each typed string recomposes the field
                // and also drives isError.
                var value by remember { mutableStateOf("") }
                ZenOutlinedTextField.OutlinedTextField(
                    value = value,
                    onValueChange = { typed += it; value = it },
                    label = { Text("Phone") },
                    placeholder = { Text("hint") },
                    prefix = { Text("+86") },
                    leadingIcon = { Text("L") },
                    supportingText = { Text("support") },
                    singleLine = true,
                    isError = value == "bad",
                    colors = ZenOutlinedTextFieldDefaults.colors(focusedBorderColor = Color.Red, unfocusedBorderColor = Color.Blue)
                )
            }
        }
        val ui = ComposeProbe(activity)
        ui.settle()
        // Empty and unfocused: the label sits inside; placeholder and prefix wait.
        assertEquals(listOf("L", "Phone", "support"), ui.texts)
        // Column 0 lies on the left border, which the unfocused colour makes blue.
        assertEquals(Color.Blue.toArgb(), ui.pixels().getPixel(0, 30))

        ui.type("123")
        // A single SetText delivers the whole string in one callback.
        assertEquals(listOf("123"), typed)
        assertTrue(ui.texts.containsAll(listOf("123", "+86")))

        ui.focus()
        // Clearing the text while focused is what brings the placeholder in alongside the prefix.
        ui.type("")
        assertTrue(ui.texts.containsAll(listOf("+86", "hint")))
        val label = ui.node("Phone").boundsInRoot
        // A top of 0 means the label has floated up onto the outline's top edge.
        assertEquals(0f, label.top)
        val shot = ui.pixels()
        val red = Color.Red.toArgb()
        assertEquals(red, shot.getPixel(0, 30))
        // The outline's top edge runs through the floated label, with a gap where the label is.
        val edge = label.center.y.toInt()
        assertEquals(red, shot.getPixel(shot.width - 30, edge))
        assertFalse((label.left.toInt()..label.right.toInt()).any { shot.getPixel(it, edge) == red })

        ui.type("bad")
        // Typing bad flips isError, which the field exposes as the Error semantics property.
        assertTrue(ui.nodes.any { SemanticsProperties.Error in it.config })
    }
}
