/*
 * Finds the compose view root under an activity's decor view and flattens its unmerged semantics
 * tree in pre-order. It reads texts from those nodes or invokes their OnClick, SetText and
 * RequestFocus actions. After each action it settles the paused main looper, so recomposition has
 * run before the next read.
 */
package app.support

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Reads and drives the composables an activity shows, through their semantics, as a user would. */
class ComposeProbe(private val activity: Activity) {
    /**
     * Advances the main looper's clock by ms, running every task and frame due by then.
     */
    fun settle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Throws if no composable content is showing.
     */
    val root: ViewRootForTest get() = find(activity.window.decorView)!!

    /**
     * Depth-first, returning the first view that is a compose root.
     */
    private fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    val nodes: List<SemanticsNode>
        get() = mutableListOf<SemanticsNode>().apply {
            fun walk(n: SemanticsNode) { add(n); n.children.forEach(::walk) }
            walk(root.semanticsOwner.unmergedRootSemanticsNode)
        }

    /**
     * Joins the Text parts with a comma and a space, then appends any editable text.
     */
    fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text } +
        (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    val texts: List<String> get() = nodes.map { it.text() }.filter { it.isNotEmpty() }

    /**
     * Throws NoSuchElementException when no node's text matches exactly.
     */
    fun node(text: String) = nodes.first { it.text() == text }

    /** Taps the node showing [text], or its nearest clickable parent. */
    fun click(text: String) {
        var n: SemanticsNode? = node(text)
        // Throws a NullPointerException if no ancestor up to the root is clickable.
        while (n!!.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    fun type(value: String, index: Int = 0) {
        // index counts only the nodes that accept SetText, in tree order; the text is replaced
        // whole.
        nodes.filter { SemanticsActions.SetText in it.config }[index].config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        settle()
    }

    fun focus(index: Int = 0) {
        nodes.filter { SemanticsActions.RequestFocus in it.config }[index].config[SemanticsActions.RequestFocus].action!!()
        settle()
    }

    /** What the screen shows, drawn on white (needs native graphics). */
    fun pixels(): Bitmap {
        val view = root.view
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also {
            // Filling with white first keeps transparent areas from reading as zero.
            Canvas(it).apply { drawColor(android.graphics.Color.WHITE) }.let(view::draw)
        }
    }
}
