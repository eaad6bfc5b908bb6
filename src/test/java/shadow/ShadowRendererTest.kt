/*
 * Checks ShadowRenderer's drawing pixel by pixel. Edge and corner shadows are drawn onto a white
 * 60×60 bitmap and sampled along a line, where the shade must fall strictly with distance from the
 * shape and be zero just past the shadow.
 */
package shadow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics makes the canvas really rasterize into the bitmap, so getPixel sees the shadow.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ShadowRendererTest {
    private val bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
    private val canvas = Canvas(bitmap)
    private val shift = Matrix().apply { setTranslate(10f, 10f) }

    /** How dark the drawing is at x, y over white: 0 untouched, about 68 under the full shadow colour. */
    private fun shade(x: Int, y: Int) = 255 - Color.red(bitmap.getPixel(x, y))

    private fun assertFades(darkestFirst: List<Int>) =
        assertTrue("$darkestFirst", darkestFirst.zipWithNext().all { (a, b) -> a > b } && darkestFirst.first() in 50..68)

    @Test
    fun edgeShadowDarkensTowardsTheShape() {
        val bounds = RectF(0f, 10f, 40f, 20f)
        // The colour's own alpha is dropped: a faint colour still gives the full shadow.
        ShadowRenderer(Color.argb(10, 0, 0, 0)).drawEdge(canvas, Matrix(), bounds, 4)
        // drawEdge grows the bounds' top by the size 4: 10 - 4 = 6.
        assertEquals(RectF(0f, 6f, 40f, 20f), bounds)
        assertFades((19 downTo 8).map { shade(20, it) })
        assertEquals(listOf(0, 0), listOf(shade(20, 4), shade(20, 21)))
    }

    @Test
    fun cornerShadowRingsTheCornerOutsideOrInside() {
        // Outer corner (positive sweep, top-left quarter round 30,30 radius 20): a 10-unit ring
        // outside the arc, darkest at the arc; the corner itself and other quarters stay clear.
        ShadowRenderer().drawCorner(canvas, shift, RectF(0f, 0f, 40f, 40f), 10, 180f, 90f)
        // Shifted by 10, the round's centre is 30,30; the diagonal from 15,15 (about 21 from the
        // centre) to 9,9 (about 30) crosses the ring outward from the arc.
        assertFades((15 downTo 9).map { shade(it, it) })
        assertEquals(listOf(0, 0, 0), listOf(shade(8, 8), shade(17, 17), shade(50, 10)))

        // Inner corner (negative sweep, bottom-left quarter): the ring lies inside the bounds,
        // darkest at their edge.
        bitmap.eraseColor(Color.WHITE)
        ShadowRenderer().drawCorner(canvas, shift, RectF(0f, 0f, 40f, 40f), 10, 180f, -90f)
        // From 16,44 (about 20 from the centre) in to 22,38 (about 11): the inner ring runs from
        // the arc towards the centre.
        assertFades((14 downTo 8).map { shade(30 - it, 30 + it) })
        assertEquals(listOf(0, 0, 0), listOf(shade(24, 36), shade(15, 45), shade(15, 15)))
    }
}
